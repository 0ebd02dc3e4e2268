/*
 * Mutable value object for one selectable option, holding an id, an option label, a description
 * and two separate prices, one in INR and one in USD.
 */
package in.draroria.wearables.models;

public class UserSelectedOptModel {

    /**
     * The two prices are independent ints, so setting one never updates the other.
     */
    private int id, INRPrice, USDPrice;
    private String option, description;

    /**
     * Arguments come as id, option, INR price, USD price, description, an order unlike the field
     * declarations.
     */
    public UserSelectedOptModel(int id, String option, int INRPrice, int USDPrice, String description) {
        this.id = id;
        this.option = option;
        this.INRPrice = INRPrice;
        this.USDPrice = USDPrice;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getINRPrice() {
        return INRPrice;
    }

    public void setINRPrice(int INRPrice) {
        this.INRPrice = INRPrice;
    }

    public int getUSDPrice() {
        return USDPrice;
    }

    public void setUSDPrice(int USDPrice) {
        this.USDPrice = USDPrice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
