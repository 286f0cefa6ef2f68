/*
 * Holds the builder, context and dialog that subclass dialogs share. Subclasses implement onSetup,
 * and builder stays null until a subclass assigns it.
 */
package mree.cloud.music.player.app.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public abstract class BaseDialog {
    protected AlertDialog.Builder builder;
    protected Context context;
    protected AlertDialog dialog;

    public BaseDialog(Context context) {
        this.context = context;
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    abstract void onSetup();

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
