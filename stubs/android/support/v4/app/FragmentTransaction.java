// Stand-in for the support library's FragmentTransaction, over the platform's
// android.app.FragmentTransaction. Like the support library, it does not reorder operations (the
// platform does for a targetSdk above 25), so a replaced fragment's view is gone before the new
// fragment starts.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction.setReorderingAllowed(false);
    }

    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
