/*
 * Asks the user for an email address for bank notifications or, when the bank settings allow it
 * and admin organisations are passed in, lets the user decline. The bank, the organisation list,
 * the multi-organisation flag and the entered email all travel in the fragment's arguments Bundle.
 * That Bundle is read when the view is created and later handed on to the confirmation screen.
 * Send validates the address and sends a ChangeNotification request. Decline first shows a warning
 * dialog, whose positive button comes back through onPositiveButtonClicked and sends the same
 * request with a reject flag. Each request's ChangeConfirmationListener then opens
 * EmailSavedFragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.MessageFormat;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.ChangeNotification;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.dialog.EmailSavedFragment;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.view.LoginViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.network.request.Request;

/**
 * A simple {@link Fragment} subclass.
 */
public class GatherEmailFragment extends DataDroidFragment
    implements View.OnClickListener, BackInterface {

  public TextInputLayout emailLayout;
  public EditText emailEditText;
  /**
   * Created in onCreateView and returned by getViewState, so it is null until the view exists.
   */
  public LoginViewState viewState;

  public GatherEmailFragment() {
    // Required empty public constructor
  }

  /**
   * Returns true only when the press is consumed here: with a bank whose gatherEmployeeEmail mode
   * is not "BRUTAL" and an attached BaseActivity, the user goes on to the first page. With no
   * bank, "BRUTAL" mode or no activity it returns false. The toolbar's navigation click ignores
   * the result, so in those cases that click does nothing more.
   */
  @Override
  public boolean customBackBehaviour() {
    Bank bank = getBank();
    boolean res = true;
    if (bank == null || "BRUTAL".equals(getBank().settings.bankEmailPoll.gatherEmployeeEmail)) {
      res = false;
    } else {
      BaseActivity activity = (BaseActivity) getActivity();
      if (activity != null) {
        activity.loggedAndShowFirstPage();
      } else {
        res = false;
      }
    }
    return res;
  }

  @Override
  public ViewStateInterface getViewState() {
    return viewState;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.fragment_gather_email, container, false);
    viewState = new LoginViewState(getActivity());
    Toolbar toolbar = root.findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(v -> customBackBehaviour());
    AppUtils.applyInsets(toolbar, true, false, false);
    AppUtils.applyInsets(root, false, true, false);
    String[] orgList = null;
    if (getArguments() != null) {
      orgList = getArguments().getStringArray("ADMIN_ORGS_KEY");
    }
    TextView notifyTxt = root.findViewById(R.id.notify_text);
    TextView warningTxt = root.findViewById(R.id.warning_text);
    emailLayout = root.findViewById(R.id.email_layout);
    emailEditText = root.findViewById(R.id.email);

    View sendBtn = root.findViewById(R.id.send_btn);
    sendBtn.setOnClickListener(this);

    // Number of admin organisations, 0 when none were passed; 0 hides both the decline button and
    // the warning text.
    int adminAllowed = orgList == null ? 0 : orgList.length;
    // Declining is offered only when the bank permits rejection and at least one admin
    // organisation was passed.
    if (getBank() != null && getBank().settings.bankEmailPoll.rejectAllowed && adminAllowed > 0) {
      View declineBtn = root.findViewById(R.id.decline_btn);
      declineBtn.setVisibility(View.VISIBLE);
      declineBtn.setOnClickListener(this);
    }

    String bankTxt = getString(R.string.email_org_bank_text);
    notifyTxt.setText(bankTxt);
    if (adminAllowed > 0) {
      boolean isMultiAllowed =
          getArguments() != null && getArguments().getBoolean("IS_MULTIPLE_KEY");
      // Without the multiple flag, the count formatted into both pattern strings is forced to 0.
      // For example, two organisations with IS_MULTIPLE_KEY false still format with 0 while both
      // names are listed.
      if (!isMultiAllowed) {
        adminAllowed = 0;
      }
      String org = AppUtils.joinWith(", ", orgList);
      // The admin pattern is filled in two passes: MessageFormat substitutes the count, then
      // String.format inserts the organisation names joined with ", ", e.g. "A, B".
      String adminOrgsText = String.format(MessageFormat
          .format(getText(R.string.email_admin_in_org).toString(), adminAllowed), org);
      String orgsText =
          MessageFormat.format(getText(R.string.email_in_org).toString(), adminAllowed);
      String warningOrgMulti = getString(R.string.email_admin_warning_text, adminOrgsText, orgsText);

      // Html.fromHtml renders any markup contained in the combined warning string.
      warningTxt.setText(Html.fromHtml(warningOrgMulti));
    } else {
      warningTxt.setVisibility(View.GONE);
    }

    return root;
  }

  /**
   * The request code tells which dialog's positive button was pressed. For decline_btn, a reject
   * request with no email is sent. For save_btn, the user goes on to the first page, or false is
   * returned if the activity is gone. Any other code goes to the superclass.
   */
  @Override
  public boolean onPositiveButtonClicked(int requestCode) {
    if (requestCode == R.id.decline_btn) {
      Request request = new ChangeNotification(null, true, getBank());
      request.listener = new ChangeConfirmationListener(this, true);
      sendRequest(request);
      return true;
    } else if (requestCode == R.id.save_btn) {
      BaseActivity activity = (BaseActivity) getActivity();
      if (activity == null) {
        return false;
      }
      activity.loggedAndShowFirstPage();
      return true;
    } else {
      return super.onPositiveButtonClicked(requestCode);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.send_btn:
        String email = emailEditText.getText()
            .toString();
        if (TextUtils.isEmpty(email)) {
          emailLayout.setError(getString(R.string.email_empty_error));
        } else if (!email.contains("@") || !email.contains(".")) {
          emailLayout.setError(getString(R.string.check_value));
        } else {
          emailLayout.setError(null);
          // Stored in the arguments so that ChangeConfirmationListener passes the address on to
          // EmailSavedFragment in the same Bundle.
          getArguments().putString("EMAIL_KEY", email);
          Request request = new ChangeNotification(email, false, getBank());
          request.listener = new ChangeConfirmationListener(this, false);
          sendRequest(request);
        }
        break;
      case R.id.decline_btn:
        // The bank's own rejection text wins; the built-in warning is used only when it is null or
        // empty.
        String warningText = getBank().settings.bankEmailPoll.rejectText;
        if (TextUtils.isEmpty(warningText)) {
          warningText = getString(R.string.email_warning_text);
        }
        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
        builder.mTitleId = R.string.email_warning;
        builder.mMessage = warningText;
        builder.mPositiveButtonTextId = R.string.text_continue;
        ((SimpleDialogFragment.SimpleDialogBuilder) builder.setRequestCode(R.id.decline_btn)).show();
        break;
      default:
        break;
    }
  }

  /**
   * Returns the bank parcelled under "BANK_KEY", or null when the fragment has no arguments.
   */
  public final Bank getBank() {
    if (getArguments() == null) {
      return null;
    } else {
      return getArguments().getParcelable("BANK_KEY");
    }
  }

  /**
   * Handles a successful ChangeNotification response by opening EmailSavedFragment over the
   * content; the response Bundle itself is not read.
   */
  public static class ChangeConfirmationListener extends OverContentRequestListener<GatherEmailFragment> {

    public boolean isReject;

    public ChangeConfirmationListener(GatherEmailFragment fragment, boolean isReject) {
      super(fragment);
      this.isReject = isReject;
    }

    @Override
    public void setBundle(Bundle bundle) {
      // With no arguments nothing is shown. Otherwise the fragment's own arguments Bundle,
      // including any saved "EMAIL_KEY", gets the reject flag and the parent tag and is given to
      // the new fragment.
      if (fragment.getArguments() != null) {
        boolean isReject = this.isReject;
        Bundle squishedBundle = fragment.getArguments();
        String parentTag = GatherEmailFragment.class.getSimpleName();
        // This local shadows the inherited fragment field; this.fragment below still refers to the
        // GatherEmailFragment.
        EmailSavedFragment fragment = new EmailSavedFragment();
        squishedBundle.putBoolean("is_reject", isReject);
        squishedBundle.putString("parent_tag", parentTag);
        fragment.setArguments(squishedBundle);

        this.fragment.popupClick(fragment);
      }
    }
  }
}
