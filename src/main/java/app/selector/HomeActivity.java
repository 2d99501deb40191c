/*
 * Routes home-screen button ids to the screens for each feature. Most features start a picker
 * activity with an action string, optional pick limits and an ACTION_FORWARD_ACTIVITY extra naming
 * the class to open after the pick; that Class object travels as a Serializable extra. The camera
 * path starts either an in-app camera for request 1 or, below API 18, the system video recorder
 * for request 201. A successful 201 result becomes a file path that is handed to openEditorWith.
 * Unmatched ids and other results go to the parent HomeActivity.
 */
package app.selector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.selector.storage.AppStorage;

import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.ToastUtils;

import java.io.File;

import com.velsavex.squarevideo.R;
@SuppressLint("NewApi")
public class HomeActivity extends app.photo.HomeActivity {

    private void openCamera() {
        // API 18 and up use the in-app camera, whose RESULT_OK under request code 1 falls to the
        // default branch below and reaches the parent.
        if(Build.VERSION.SDK_INT>=18) {
            Class<?> cameraClass = getActivityClass(302);
            final Class<?> splashClass = getActivityClass(1004);

            Intent intent = new Intent(this, cameraClass);
            // The splash class is sent as the Class object itself, not as a name.
            intent.putExtra("SplashScreen", splashClass);
            startActivityForResult(intent, 1);
        }else{
            Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The recording goes to a freshly named .mp4 in the shared output directory;
            // AppStorage must already be initialised, which VideoApp does in onCreate.
            Uri uri = Uri.fromFile(new File(AppStorage.getInstance().getOutputDir(),ToastUtils.newFileName()+".mp4"));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Per MediaStore, quality 1 asks for high quality, where 0 would ask for low.
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(cameraIntent,201);
        }
    }

    private void openClips() {
        Class<?> videoPickerClass = getActivityClass(2001);
        // Request code 1 is not handled in this class, so a successful result reaches the parent's
        // onActivityResult.
        startActivityForResult(new Intent(this, videoPickerClass), 1);
    }

    private void openCompress() {
        Intent intentPickPhoto = new Intent(this, getActivityClass(3001));
        // Single pick; the picker receives the class to open after a choice. openReverse,
        // openSpeed, openVideoToAudio and openVivPick follow the same pattern with other forward
        // classes.
        intentPickPhoto.setAction("ACTION_PICK");
        intentPickPhoto.putExtra("ACTION_FORWARD_ACTIVITY", getActivityClass(1009));
        startActivity(intentPickPhoto);
    }

    private void openMixer() {
        startActivity(new Intent(this,getActivityClass(2002)));
    }

    private void openSquareVideo() {
        Class<?> editorClass = getActivityClass(103);

        Intent intentPickPhoto = new Intent(this, getActivityClass(301));
        intentPickPhoto.setAction("ACTION_PICK");
        intentPickPhoto.putExtra("ACTION_FORWARD_ACTIVITY", editorClass);
        startActivity(intentPickPhoto);
    }

    private void openCollage() {
        Intent intentPhotoSelector = new Intent(this, getActivityClass(301));
        // Allows one to fifteen items; unlike openSlideshow it sets no ACTION_FORWARD_ACTIVITY
        // extra.
        intentPhotoSelector.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        intentPhotoSelector.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 15);
        intentPhotoSelector.setAction("ACTION_MULTIPLE_PICK_FOR_COLLAGE");
        startActivity(intentPhotoSelector);
    }

    private void openReverse() {
        Intent intentPickPhoto = new Intent(this, getActivityClass(3001));
        intentPickPhoto.setAction("ACTION_PICK");
        intentPickPhoto.putExtra("ACTION_FORWARD_ACTIVITY", getActivityClass(1007));
        startActivity(intentPickPhoto);
    }

    private void openSlideshow() {
        Intent intentPhotoSelector = new Intent(this, getActivityClass(301));
        // Allows one to 99 items before forwarding to the class from getActivityClass(1005).
        intentPhotoSelector.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 99);
        intentPhotoSelector.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        intentPhotoSelector.setAction("ACTION_MULTIPLE_PICK");
        intentPhotoSelector.putExtra("ACTION_FORWARD_ACTIVITY", getActivityClass(1005));
        startActivity(intentPhotoSelector);
    }

    private void openSpeed() {
        Intent intentPickPhoto = new Intent(this, getActivityClass(3001));
        intentPickPhoto.setAction("ACTION_PICK");
        intentPickPhoto.putExtra("ACTION_FORWARD_ACTIVITY", getActivityClass(1008));
        startActivity(intentPickPhoto);
    }

    private void openMultiVideoPick() {
        // Multi-pick of one to ten items through picker 3002, with its own action string and a
        // forward class.
        Intent intentVideoPicker = new Intent(this, getActivityClass(3002));
        intentVideoPicker.setAction("ACTION_MULTIPLE_PICK_FOR_VIDEO");
        intentVideoPicker.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        intentVideoPicker.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 10);
        intentVideoPicker.putExtra("ACTION_FORWARD_ACTIVITY",getActivityClass(1002));
        startActivity(intentVideoPicker);
    }

    private void openTemplates() {
        startActivity(new Intent(this, getActivityClass(303)));
    }

    private void openVideoToAudio() {
        Intent intentPickPhoto = new Intent(this, getActivityClass(3001));
        intentPickPhoto.setAction("ACTION_PICK");
        intentPickPhoto.putExtra("ACTION_FORWARD_ACTIVITY", getActivityClass(1010));
        startActivity(intentPickPhoto);
    }

    private void openVivPick() {
        Intent intentPickPhoto = new Intent(this, getActivityClass(3001));
        intentPickPhoto.setAction("ACTION_PICK");
        intentPickPhoto.putExtra("ACTION_FORWARD_ACTIVITY", getActivityClass(1003));
        startActivity(intentPickPhoto);
    }

    private void openEditorWith(String outpath) {
        // Opens the same class as openClips, but with startActivity, so no result comes back here.
        Class<?> videoPickerClass = getActivityClass(2001);
        Intent intent = new Intent(this,videoPickerClass);
        // A null path leaves the extra out; INTENT_OUT_PATH is the key VideoPickerActivity reads
        // on its first start.
        if(outpath!=null){
            intent.putExtra("INTENT_OUT_PATH",outpath);
        }
        startActivity(intent);
    }

    @Override
    public void onButtonClicked(int id) {
        // Ids are compared in order against R.id values; the first match wins and any other id
        // goes to the parent.
        if(id== R.id.btn_slideshow){
            openSlideshow();
        }else if(id== R.id.btn_video_square){
            openMultiVideoPick();
        }else if(id== R.id.btn_video_reverse){
            openReverse();
        }else if(id== R.id.btn_video_compress){
            openCompress();
        }else if(id== R.id.btn_video2audio){
            openVideoToAudio();
        }else if(id== R.id.btn_home_speed){
            openSpeed();
        }else if(id== R.id.btn_video_viv){
            openVivPick();
        }else if(id== R.id.btn_video_mixer){
            openMixer();
        }else if(id== R.id.btn_home_camera){
            openCamera();
        }else if(id== R.id.btn_home_square) {
            openSquareVideo();
        }else if(id== R.id.btn_home_collage){
            openCollage();
        }else if(id== R.id.btn_clips){
            openClips();
        }else if(id== R.id.btn_home_template){
            openTemplates();
        }
        else{
            super.onButtonClicked(id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; any other result code stops here without reaching
        // the parent.
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case 201:
                    String outPath = null;
                    // If the recorder returns no Intent or no Uri, outPath stays null and
                    // openEditorWith starts its activity without a path.
                    if(data!=null){
                        Uri uri = data.getData();
                        if(uri!=null) {
                            // FileUtils turns the returned Uri into a filesystem path for the next
                            // screen.
                            outPath = FileUtils.getPath(HomeActivity.this, uri);
                        }
                    }
                    openEditorWith(outPath);
                    break;
                default:
                    super.onActivityResult(requestCode,resultCode,data);
                    break;
            }
        }
    }
}
