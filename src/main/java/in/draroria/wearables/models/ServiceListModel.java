/*
 * Holds one service's id, name, amount and description, set once in the constructor. Only the name
 * can be read.
 */
package in.draroria.wearables.models;

public class ServiceListModel {

    private int id, amount;
    private String service, description;

    public ServiceListModel(int id, String service, int amount, String description) {
        this.id = id;
        this.service = service;
        this.amount = amount;
        this.description = description;
    }

    public String getService() {
        return service;
    }
}
