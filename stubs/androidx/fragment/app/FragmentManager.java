// Stand-in for androidx.fragment's FragmentManager, which no registry reachable here serves.
// It holds the fragments that are added to its activity, by tag.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> added = new ArrayList<>();
    boolean stateSaved;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : added) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    void add(Fragment fragment, String tag) {
        fragment.tag = tag;
        fragment.activity = activity;
        added.add(fragment);
        fragment.onAttach(activity);
    }

    void remove(Fragment fragment) {
        if (added.remove(fragment)) {
            fragment.onDetach();
            fragment.activity = null;
        }
    }
}
