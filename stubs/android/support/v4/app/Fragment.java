// Stand-in for the support library's Fragment: the platform's android.app.Fragment gives the
// lifecycle (onAttach, onCreateView, onStart, getContext, getActivity).
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
