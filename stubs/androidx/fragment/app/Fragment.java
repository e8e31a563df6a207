// Stand-in for androidx.fragment's Fragment, which no registry reachable here serves.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;

public class Fragment {
    String tag;
    FragmentActivity activity;
    private Bundle arguments;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    /** Only activities hold fragment managers here, so no fragment is nested in another. */
    public final Fragment getParentFragment() {
        return null;
    }

    public void onAttach(Context context) {
    }

    public void onDetach() {
    }
}
