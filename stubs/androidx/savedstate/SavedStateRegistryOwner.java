// Stand-in for androidx.savedstate's SavedStateRegistryOwner, which no registry reachable here
// serves. EasyPermissions' bytecode names it as the common type of Fragment and FragmentActivity,
// so the verifier loads it; nothing calls it.
package androidx.savedstate;

public interface SavedStateRegistryOwner {
}
