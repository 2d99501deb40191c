/*
 * Rotates OpenCV images in steps of 90 degrees. createRotatedImage() allocates a destination whose
 * width and height are swapped for 90 and 270. rotateImage() normalizes the source angle and hands
 * off to one helper per source angle. Each helper maps the destination angle to a copy, a flip
 * about both axes, or a transpose followed by a flip about one axis. Any angle outside 0, 90, 180
 * and 270 leaves the destination untouched.
 */
package app.video.rotate;

import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.opencv_core.IplImage;

/**
 * Utility class to rotate IplImage might with different sizes.
 *
 */
public class ImageRotator {

    /**
     * Creates an image instance which fits the rotation of the source image.
     *
     * @param source The Image source
     * @param rotation Image rotation, in degrees
     *
     * @return a new IplImage with width and height set how the rotation requires
     */
    public static IplImage createRotatedImage(IplImage source, int rotation){

        // Java's % keeps the sign of the operand, so -90 stays -90 here and becomes 270 after the
        // correction below.
        rotation = rotation % 360;
        if(rotation < 0)
            rotation += 360;

        int width = source.width();
        int height = source.height();

        // Only 90 and 270 swap sides: a 640x480 source gives a 480x640 image, while any other
        // angle keeps 640x480.
        if(rotation != 0)
            if(rotation == 90 || rotation == 270){
                width = source.height();
                height = source.width();
            }

        // The result has the same depth and channel count as the source; the caller must release
        // it.
        return opencv_core.cvCreateImage(opencv_core.cvSize( width , height ), source.depth(), source.nChannels());
    }

    /**
     * Rotates the source image to destination image setted by angle.
     *
     * @param source The source image
     * @param destination The destination rotated image
     * @param sourceRotation the source image rotation
     * @param destinationRotation destination image rotatation
     */
    public static void rotateImage(IplImage source, IplImage destination, int sourceRotation, int destinationRotation){

        // Only the source angle is normalized. destinationRotation must already be exactly 0, 90,
        // 180 or 270, otherwise the helper's default branch leaves destination unchanged.
        sourceRotation = sourceRotation % 360;
        if(sourceRotation < 0)
            sourceRotation += 360;

        switch (sourceRotation) {
            case 0:
                rotateFromZero(source, destination, destinationRotation);
                break;

            case 90:
                rotateFrom90(source, destination, destinationRotation);
                break;

            case 180:
                rotateFrom180(source, destination, destinationRotation);
                break;

            case 270:
                rotateFrom270(source, destination, destinationRotation);
                break;

            default:
                break;
        }
    }

    /**
     * Transpose cases need a destination with swapped width and height, as createRotatedImage()
     * allocates; copy and double-flip cases need one the same size as the source.
     */
    private static void rotateFromZero(IplImage source, IplImage destination, int angle){
        switch (angle) {
            case 0:
                opencv_core.cvCopy(source, destination);
                break;

            case 90:
                // transpose + flip
                opencv_core.cvTranspose(source, destination);
                opencv_core.cvFlip(destination, destination, 1);
                break;

            case 180:

                // Flip code -1 mirrors about both axes in one call.
                opencv_core.cvFlip(source, destination, -1);
                break;

            case 270:
                // transpose + flip
                opencv_core.cvTranspose(source, destination);
                // Flip code 0 mirrors about the horizontal axis instead, giving the opposite turn
                // from the 90 case.
                opencv_core.cvFlip(destination, destination, 0);
                break;

            default:
                break;
        }
    }

    private static void rotateFrom90(IplImage source, IplImage destination, int angle){

        switch (angle) {
            case 0:
                opencv_core.cvTranspose(source, destination);
                opencv_core.cvFlip(destination, destination, 1);
                break;

            case 90:
                opencv_core.cvFlip(source, destination, -1);
                break;

            case 180:
                opencv_core.cvTranspose(source, destination);
                opencv_core.cvFlip(destination, destination, 0);
                break;

            case 270:
                opencv_core.cvCopy(source, destination);
                break;

            default:
                break;
        }
    }

    private static void rotateFrom180(IplImage source, IplImage destination, int angle){

        switch (angle) {
            case 0:
                opencv_core.cvFlip(source, destination, -1);
                break;

            case 90:
                opencv_core.cvTranspose(source, destination);
                opencv_core.cvFlip(destination, destination, 0);
                break;

            case 180:

                opencv_core.cvCopy(source, destination);
                break;

            case 270:
                opencv_core.cvTranspose(source, destination);
                opencv_core.cvFlip(destination, destination, 1);
                break;

            default:
                break;
        }
    }

    private static void rotateFrom270(IplImage source, IplImage destination, int angle){

        switch (angle) {
            case 0:
                opencv_core.cvTranspose(source, destination);
                opencv_core.cvFlip(destination, destination, 0);
                break;

            case 90:
                opencv_core.cvCopy(source, destination);
                break;

            case 180:
                opencv_core.cvTranspose(source, destination);
                opencv_core.cvFlip(destination, destination, 1);
                break;

            case 270:

                opencv_core.cvFlip(source, destination, -1);
                break;

            default:
                break;
        }
    }
}
