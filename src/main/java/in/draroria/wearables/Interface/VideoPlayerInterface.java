/*
 * One callback that receives a path and a title for an implementer to start a video.
 */
package in.draroria.wearables.Interface;

public interface VideoPlayerInterface {
    void startVideo(String path, String title);
}
