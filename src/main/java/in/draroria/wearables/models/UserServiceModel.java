/*
 * A service attached to the user: its id, name, description, a status string and a checked flag.
 * Status and checked are the only fields that can change after construction.
 */
package in.draroria.wearables.models;

public class UserServiceModel {

    private int serviceId;
    private String serviceName, description, status;
    private boolean checked;

    public UserServiceModel(int serviceId, String serviceName, String description, String status, boolean checked) {
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.description = description;
        this.status = status;
        this.checked = checked;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status can be replaced without touching checked; the two are set independently.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
