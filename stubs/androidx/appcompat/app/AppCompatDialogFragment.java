// Stand-in for androidx.appcompat's AppCompatDialogFragment, which no registry reachable here
// serves. EasyPermissions' rationale dialog extends it and builds its own dialog.
package androidx.appcompat.app;

import androidx.fragment.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {
}
