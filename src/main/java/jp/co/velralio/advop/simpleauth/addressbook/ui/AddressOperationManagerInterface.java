/*
 * Callbacks through which the address fragments report OK, back and destination changes to their
 * host.
 */
package jp.co.velralio.advop.simpleauth.addressbook.ui;

public interface AddressOperationManagerInterface {

    public abstract void notifyOkKeyPress();
    public abstract void notifyBackKeyPress();
    public abstract void notifyDestChange();

}
