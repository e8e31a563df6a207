// Stand-in for androidx.fragment's DialogFragment, which no registry reachable here serves.
// show() adds the fragment to the manager and shows the dialog that it builds; the fragment
// leaves the manager when its dialog goes away.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {
    private boolean cancelable = true;

    public void show(FragmentManager manager, String tag) {
        manager.add(this, tag);
        Dialog dialog = onCreateDialog(null);
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(d -> manager.remove(this));
        dialog.show();
    }

    /** Takes effect on the dialog that show() builds; nothing calls it after that. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext());
    }
}
