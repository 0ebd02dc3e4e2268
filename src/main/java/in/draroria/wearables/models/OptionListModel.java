/*
 * One selectable plan: its id, its name, whole-number rupee and dollar prices, and a checked flag.
 * PaymentDialogActivity prices the checked plan in rupees for India and in dollars everywhere
 * else.
 */
package in.draroria.wearables.models;

public class OptionListModel {

    private int id, INRPrice, USDPrice;
    private String option;
    /**
     * If several plans are checked, the dialog uses the last one. If none is checked, it shows an
     * empty name and amount.
     */
    private boolean checked;

    public OptionListModel(int id, String option, int INRPrice, int USDPrice, boolean checked) {
        this.id = id;
        this.option = option;
        this.INRPrice = INRPrice;
        this.USDPrice = USDPrice;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getOption() {
        return option;
    }

    public int getINRPrice() {
        return INRPrice;
    }

    public int getUSDPrice() {
        return USDPrice;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
