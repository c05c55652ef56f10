/*
 * Full-width onboarding dialog with two choices, each logged to Telemetry before the dialog
 * dismisses itself. newInstance stores the onboarding step in the arguments, setListener supplies
 * an optional ResumeTourListener, and present shows the dialog under a fixed tag. onCreateDialog
 * builds a plain Dialog and sizes and places its window. onCreateView inflates the layout, styles
 * the toolbar and texts, and wires the two click handlers, and only the continue layout reaches
 * the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.ui.theme.AppFont;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;

import telemetry.Telemetry;

public class ResumeTourDialog extends BaseDialog {
    private AnalyticsTracker tracker;
    private ResumeTourListener listener;

    public interface ResumeTourListener {
        void onSkip();
    }

    /**
     * The tracker is fetched at construction, so every instance has it before any click. That
     * includes one the framework recreates through this no-argument constructor.
     */
    public ResumeTourDialog(){
        tracker = AnalyticsTracker.getInstance();
    }

    public static ResumeTourDialog newInstance(String onboardingStep) {
        final ResumeTourDialog dialog = new ResumeTourDialog();
        Bundle args = new Bundle();
        args.putString("ONBOARDING_STEP", onboardingStep);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener is a plain field and is not kept in the arguments, so after recreation it stays
     * null until set again. The skip handler checks for that case.
     */
    public void setListener(ResumeTourListener listener) {
        this.listener = listener;
    }

    public void present(FragmentManager fragmentManager) {
        show(fragmentManager, "ResumeTourDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dlg_resume_onboarding, container, false);

        final LinearLayout continueLayout = (LinearLayout) view.findViewById(R.id.ResumeDlg_continue);
        final TextView closeButton = (TextView) view.findViewById(R.id.ResumeDlg_cancel);
        final GdmUXCoreFontTextView titleText = (GdmUXCoreFontTextView) view.findViewById(R.id.ResumeDlg_title_text);
        final GdmUXCoreFontTextView continueButtonText = (GdmUXCoreFontTextView) view.findViewById(R.id.ResumeDlg_continue_text);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.onboarding_getting_started));
        // The colour lookup goes through getActivity, so this must run while the fragment is
        // attached.
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.uxcore_white));
        titleText.setFont(AppFont.BOING_BOLD);
        continueButtonText.setFont(AppFont.BOING_BLACK);

        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Timing starts before the listener runs, so whatever onSkip triggers is measured
                // from this click.
                tracker.startTiming(NavigationPath.OnboardingSkip_TimelineThreads);
                Telemetry.getInstance().trackEventWithSubtype("onboarding", "SkipTour");
                if (listener != null) {
                    listener.onSkip();
                }
                ResumeTourDialog.this.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Telemetry.getInstance().trackEventWithSubtype("onboarding", "Continue");
                ResumeTourDialog.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty RelativeLayout is only the initial content; DialogFragment later sets the view
        // returned by onCreateView as the dialog's content.
        RelativeLayout view = new RelativeLayout(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        // These window settings match TimelineActionDialog.configureWindow, so both dialogs get
        // the same size and placement.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setGravity(49);
        return dialog;
    }
}
