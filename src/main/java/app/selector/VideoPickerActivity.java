/*
 * Gallery of local media files where choosing an .mp4 opens an editor for request 101 and choosing
 * a .jpg falls back to the parent's photo viewer. The list is rebuilt from
 * FileUtils.listMediaFiles with only existing files, followed by addAdIfLoaded. A start intent
 * carrying INTENT_OUT_PATH opens the editor on that path at once.
 */
package app.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import app.photo.GalleryActivity;

import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corevideo.view.adapter.VideoAdapter;

import java.io.File;
import java.util.List;

public class VideoPickerActivity extends GalleryActivity{

    protected File resultFile;
    protected int editorType;

    @Override
    protected void openPhoto(int position,boolean isAfterEdit){
        Object obj = photoList.get(position);
        // Non-File entries, missing files and other extensions are ignored.
        if(obj instanceof File) {
            File file = (File) obj;
            if(file.exists()){
                if(file.getName().endsWith(".mp4")){
                    openEditor(file);
                }else if(file.getName().endsWith(".jpg")) {
                    super.openPhoto(position, isAfterEdit);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case 101:
                    // Assumes a non-null result Intent on RESULT_OK; editorType defaults to 0 when
                    // the extra is absent.
                    resultFile = (File) intent.getSerializableExtra("INTENT_FILE");
                    editorType = intent.getIntExtra("INTENT_EDITOR_TYPE",0);
                    break;
                default:
                    super.onActivityResult(requestCode,resultCode,intent);
                    break;
            }
        }else{
            super.onActivityResult(requestCode,resultCode,intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When started with INTENT_OUT_PATH, for example by HomeActivity after a system camera
        // capture, the editor opens straight away on that path, on the first start only.
        if(savedInstanceState==null && getIntent()!=null && getIntent().getExtras()!=null) {
            String outPath = getIntent().getExtras().getString("INTENT_OUT_PATH");
            if(outPath!=null) {
                openEditor(new File(outPath));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected BaseAdapter createAdapter() {
        return new VideoAdapter(this, photoList);
    }

    @Override
    protected void loadPhotoList() {
        // Cleared first so repeated loads do not duplicate entries; a null list adds no files.
        photoList.clear();
        List<File> list = FileUtils.listMediaFiles(this,null);
        if(list!=null){
            for(File f:list){
                if(f!=null && f.exists()){
                    photoList.add(f);
                }
            }
        }
        addAdIfLoaded();
    }

    private void openEditor(File file){
        Intent intent = new Intent(this,getActivityClass(301));
        // The File goes as a Serializable extra; the result comes back through the case 101 branch
        // above.
        intent.putExtra("INTENT_FILE",file);
        startActivityForResult(intent,101);
    }

}
