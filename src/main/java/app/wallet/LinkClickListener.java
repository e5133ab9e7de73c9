/*
 * Maps each link row of SettingsFragment to an action by mode: modes 0 to 5 each open one fixed
 * web address through LinkOpener with the fragment's context, and any other mode swaps the main
 * container to NetworkStatsFragment. The listener holds the fragment and reads its context or
 * activity only when clicked.
 */
package app.wallet;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import de.lorsatec.vargamesh.MainActivity;
import de.lorsatec.vargamesh.R;

public final class LinkClickListener implements View.OnClickListener {
    public final int mode;

    public LinkClickListener(SettingsFragment  fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public final SettingsFragment fragment;

    @Override
    public final void onClick(View  it) {
        switch (mode) {
            case 0:
                // requireContext throws IllegalStateException if the fragment is not attached at
                // click time, and the same holds for the cases below.
                links.LinkOpener.open(fragment.requireContext(), "https://coin.example");
                break;
            case 1:
                links.LinkOpener.open(fragment.requireContext(), "https://mesh.example");
                break;
            case 2:
                links.LinkOpener.open(fragment.requireContext(), "https://github.com/example-user/project-core");
                break;
            case 3:
                links.LinkOpener.open(fragment.requireContext(), "https://github.com/example-user/project-desktop");
                break;
            case 4:
                links.LinkOpener.open(fragment.requireContext(), "https://discord.gg/example");
                break;
            case 5:
                links.LinkOpener.open(fragment.requireContext(), "https://coin.example/api/v1/openapi.json");
                break;
            default:
                // getActivity is null when the fragment is detached, so instanceof fails and the
                // click does nothing; otherwise the activity's toolbar field becomes reachable.
                if (fragment.getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) fragment.getActivity();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, new NetworkStatsFragment());
                    // The replacement is not added to the back stack, so Back cannot undo it; the
                    // title is set right after commit is scheduled.
                    transaction.commit();
                    activity.toolbar.setTitle(2131886307);
                }
                break;
        }
    }
}
