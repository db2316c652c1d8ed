/*
 * Holds the home change notice. ConnectionData sets isChange and changeMsg directly from the
 * "notify" object, while dismiss is a local flag that starts false and no parsing changes.
 */
package com.melteno.garsabex.module.connection.parser;

public class HomeNotify extends ConnectionBean{
    private boolean isChange;
    private String changeMsg;
    private boolean dismiss = false;

    @Override
    public String getJSONKey() {
        return "notify";
    }

    @Override
    public void fromJSONString(String jsonString) {
        // Sets none of this class's fields; they change only through the setters.
        super.fromJSONString(jsonString);
    }

    public boolean isChange() {
        return isChange;
    }

    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }

    public String getChangeMsg() {
        return changeMsg;
    }

    public void setChangeMsg(String changeMsg) {
        this.changeMsg = changeMsg;
    }

    public boolean isDismiss() {
        return dismiss;
    }

    public void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }
}
