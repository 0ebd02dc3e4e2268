package in.draroria.wearables.models;

public class GetVideoModel {

    /**
     * One file or folder of a recordings listing.
     */
    public static class Entries {
        private String name, pathLower, clientModified, serverModified;
        private int size;

        public Entries(String name, String pathLower, String clientModified, String serverModified, int size) {
            this.name = name;
            this.pathLower = pathLower;
            this.clientModified = clientModified;
            this.serverModified = serverModified;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public String getPathLower() {
            return pathLower;
        }

        // A recording is dated by the time its file was written on the camera.
        public String getCreatedDateTime() {
            return clientModified;
        }
    }
}
