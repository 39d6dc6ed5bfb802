package app.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The three-step progress of a city download (city data, experiences, line traces): the text of
 * the step under way and a bar of the steps finished.
 */
public class DownloadProgressDialog extends DialogFragment {
    /**
     * Bar maximum: updateFinished(2, …) sets progress to 3, a full bar.
     */
    public static final int STEPS = 3;
    private static final String TAG = "DownloadProgressDialog";

    private String message;
    private int finished;
    private TextView messageView;
    private ProgressBar bar;

    /** Shows the dialog with the first step's text. */
    @Override
    public void show(FragmentManager manager, String text) {
        message = text;
        // Not cancellable, so back or an outside tap cannot dismiss it while the steps run.
        setCancelable(false);
        // The text argument is the first step's message, not a tag; the fragment is always added
        // under TAG.
        super.show(manager, TAG);
    }

    /** Marks step (0, 1 or 2) finished and shows the text of the next one. */
    public void updateFinished(int step, String nextText) {
        finished = step + 1;
        message = nextText;
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 24 dp in pixels: at density 2.0 this is 48 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        messageView = new TextView(requireContext());
        bar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(STEPS);
        layout.addView(messageView);
        layout.addView(bar);
        refresh();
        return layout;
    }

    private void refresh() {
        // Before onCreateView builds the views they are null; the stored message and count are
        // applied once the view is built.
        if (messageView == null) return;
        messageView.setText(message);
        bar.setProgress(finished);
    }
}
