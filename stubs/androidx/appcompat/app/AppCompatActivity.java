// Stand-in for androidx.appcompat's AppCompatActivity, which no registry reachable here serves.
// It adds nothing to FragmentActivity that this app or EasyPermissions calls.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
