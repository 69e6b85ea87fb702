package com.dralerix.diguo.template;

/**
 * What the bridge asks of the game handler: run work on its thread, the end of a purchase, and the
 * exit dialog. GameBaseHandlerInterface is the whole contract under its other name.
 */
public interface GameHandlerInterface {
    void loadHandlerPostMethod(Runnable runnable);

    void onIabPurchaseFinished(String sku);

    void showExitConfirmDlg();
}
