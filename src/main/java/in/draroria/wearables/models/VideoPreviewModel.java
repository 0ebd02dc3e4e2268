/*
 * Wraps one video link in a nested Result object, so callers read it as
 * getResult().getVideoLink(); both levels can be replaced through setters.
 */
package in.draroria.wearables.models;

public class VideoPreviewModel {

    /**
     * If this is null, getResult().getVideoLink() throws a NullPointerException.
     */
    Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public VideoPreviewModel(Result result) {
        this.result = result;
    }

    public static class Result{
        String videoLink;

        public String getVideoLink() {
            return videoLink;
        }

        public void setVideoLink(String videoLink) {
            this.videoLink = videoLink;
        }

        public Result(String videoLink) {
            this.videoLink = videoLink;
        }
    }



}
