/*
 * Shows the payments passed in the arguments for signing together, totals their amounts in rubles,
 * and sends them all in one GroupConfirmPayments request when the sign button is pressed.
 * GroupSignListener applies the response. Payments the server rejected move to the top, with their
 * messages stored in errors. A confirmed batch switches the screen to a read-only result view
 * whose total covers only the signed payments. The errors map, the result flag and the total
 * survive recreation, and each change ends in updateData, which refreshes the header, title, swipe
 * handling and error banner. Progress is published to an activity-scoped GroupSignStatusViewModel.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GroupConfirmPayments;
import ru.taltavia.faktura.jur.model.GroupSignConfirmationInfo;
import ru.taltavia.faktura.jur.model.GroupSignStatus;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.viewmodel.GroupSignStatusViewModel;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.adapter.SignPaymentsAdapter;
import ru.taltavia.faktura.jur.ui.adapter.SwipeTouchListener;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Group confirmation feature
 */
public class GroupSignFragment extends DataDroidFragment
    implements View.OnClickListener, SignPaymentsAdapter.Listener, BackInterface {

  public ViewState viewState;
  /**
   * Rejection messages keyed by payment id. The adapter receives this same map, so entries added
   * by the listener show up on the next refresh.
   */
  public ArrayMap<Long, String> errors = new ArrayMap<>();
  public TextView error;
  /**
   * Formatted total: before signing it is the sum of all listed payments, after confirmation only
   * of the signed ones.
   */
  public String totalSum;
  public TextView title;
  public ArrayList<Payment> payments;
  public RecyclerView recyclerView;
  public SwipeTouchListener swipeListener;
  public View header;
  public View signButton;
  /**
   * True once a batch was confirmed; the screen then hides the header and sign button and disables
   * swiping.
   */
  public boolean isResultView;
  public Toolbar toolbar;
  public GroupSignStatusViewModel groupSignStatusViewModel;

  public GroupSignFragment() {
    // Required empty public constructor
  }

  /**
   * @return True если нажатие обработано внутри фрагмента и не требуется дополнительное
   * обрабатывание в активити
   */
  @Override
  public boolean customBackBehaviour() {
    // Publishes RETURNED and returns false, so the caller still performs the normal back; the
    // toolbar's navigation click then calls onBackPressed.
    groupSignStatusViewModel.liveData.setValue(GroupSignStatus.RETURNED);
    return false;
  }

  @Override
  public ViewStateInterface getViewState() {
    return viewState;
  }

  @Override
  public void onClick(View view) {
    // Only the sign button uses this listener, so no id check is needed. The whole current list is
    // sent, and the info object is filled in by GroupSignListener on confirmation.
    Request request = new GroupConfirmPayments(payments);
    request.listener = new GroupSignListener(this,
        new GroupSignConfirmationInfo(totalSum, payments.size()));
    sendRequest(request);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_group_sign, container, false);

    toolbar = root.findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(v -> {
      if (!customBackBehaviour()) {
        requireActivity().onBackPressed();
      }
    });
    AppUtils.applyTopInset(toolbar);
    AppUtils.applyBottomInset(root.findViewById(R.id.container));

    if (toolbar != null) {
      toolbar.setTitle(isResultView ? R.string.group_sign_result_title : R.string.group_to_sign);
    }

    header = root.findViewById(R.id.header);
    title = root.findViewById(R.id.title);
    error = root.findViewById(R.id.error);

    signButton = root.findViewById(R.id.sign_btn);
    signButton.setOnClickListener(this);

    recyclerView = root.findViewById(R.id.content);
    recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));
    swipeListener = new SwipeTouchListener(recyclerView);

    viewState = new ViewState(root, savedInstanceState, false,
        R.drawable.empty_payments_to_sign);

    if (getArguments() != null) {
      payments = getArguments().getParcelableArrayList("operations_key");
    } else {
      payments = new ArrayList<>();
    }
    // Restore previous state
    if (savedInstanceState != null) {
      totalSum = savedInstanceState.getString("total_sum");
      isResultView = savedInstanceState.getBoolean("is_result_view");
      // Rebuilds the errors map from the parallel key/value arrays written by onSaveInstanceState,
      // pairing them by index.
      long[] errorsKeys = savedInstanceState.getLongArray("errors_keys");
      String[] errorsValues = savedInstanceState.getStringArray("errors_values");
      if (errorsKeys != null && errorsValues != null) {
        errors = new ArrayMap<>();
        for (int i = 0; i < errorsKeys.length; i++) {
          errors.put(errorsKeys[i], errorsValues[i]);
        }
      }
    }

    groupSignStatusViewModel =
        new ViewModelProvider(requireActivity()).get(GroupSignStatusViewModel.class);
    // Every view creation publishes STARTED, including after recreation.
    groupSignStatusViewModel.liveData.setValue(GroupSignStatus.STARTED);

    recyclerView.setAdapter(new SignPaymentsAdapter(this, payments, errors, isResultView));
    updateData();

    return root;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // ArrayMap cannot be put into a Bundle as is, so it is flattened into two index-aligned
    // arrays. Nothing is written when it is empty, which leaves the fresh empty map in place on
    // restore.
    if (!errors.isEmpty()) {
      long[] errorsKeys = new long[errors.size()];
      String[] errorsValues = new String[errors.size()];
      for (int i = 0, n = errors.size(); i < n; i++) {
        errorsKeys[i] = errors.keyAt(i);
        errorsValues[i] = errors.get(errors.keyAt(i));
      }
      outState.putLongArray("errors_keys", errorsKeys);
      outState.putStringArray("errors_values", errorsValues);
    }
    outState.putBoolean("is_result_view", isResultView);
    outState.putString("total_sum", totalSum);
  }

  public final void updateData() {
    if (payments == null || payments.isEmpty()) {
      // No payments: the empty state is shown at once, and EMPTY is published 300 ms later.
      new GroupSignEmptyRunnable(this).run();
      recyclerView.postDelayed(() -> groupSignStatusViewModel.liveData.setValue(GroupSignStatus.EMPTY), 300);
    } else {
      if (isResultView) {
        header.setVisibility(View.GONE);
        signButton.setVisibility(View.GONE);
        recyclerView.removeOnItemTouchListener(swipeListener);
      } else {
        // Removing before adding keeps repeated updateData calls from registering the swipe
        // listener more than once.
        recyclerView.removeOnItemTouchListener(swipeListener);
        recyclerView.addOnItemTouchListener(swipeListener);

        // Sums the raw amounts, e.g. 100.00 and 250.50 give 350.50, which is then formatted with
        // the RUB currency.
        BigDecimal sum = BigDecimal.ZERO;
        for (Payment p : payments) {
          sum = sum.add(p.amount);
        }
        totalSum = NumberUtils.formatSumCur(sum, "RUB");
        // The string resource is filled with the count and total first; MessageFormat then
        // substitutes the count into the resulting pattern.
        title.setText(
            MessageFormat.format(getString(R.string.group_sign_title, payments.size(), totalSum), payments.size()));
        boolean hasErrors = errors.size() > 0;
        // The error banner is shown only when some payment has a rejection message, and its
        // visibility is changed after AnimUtils.SHORT_DURATION.
        error.postDelayed(() -> error.setVisibility(hasErrors ? View.VISIBLE : View.GONE),
            AnimUtils.SHORT_DURATION);
      }
    }
  }

  /**
   * Applies the group-confirmation response to the fragment: it reorders payments by errors, and
   * on confirmation it computes the signed total, notifies listeners and fills the confirmation
   * info.
   */
  public static class GroupSignListener extends ConfirmationRequestListener<GroupSignFragment> {

    public GroupSignListener(GroupSignFragment review, GroupSignConfirmationInfo info) {
      super(review, info);
    }

    @Override
    public void setBundle(Bundle bundle) {
      ArrayList<SelectItem> paymentErrors =
          bundle.getParcelableArrayList("json/groupConfirmPayments");
      long[] signedIds = bundle.getLongArray("saved_bundle_data");
      boolean isConfirmed = bundle.getBoolean("is_confirmed_key");

      // Each error id is parsed from the item's string id, and the matching payment is moved to
      // index 0 with its message recorded; ids not in the list are skipped. With errors for ids 5
      // then 9, payment 9 ends up first, then 5.
      if (paymentErrors != null) {
        for (SelectItem paymentError : paymentErrors) {
          long paymentErrorId = Long.parseLong(paymentError.id);
          for (int i = 0; i < fragment.payments.size(); i++) {
            if (fragment.payments.get(i).id == paymentErrorId) {
              Payment errorPayment = fragment.payments.remove(i);
              fragment.payments.add(0, errorPayment);
              fragment.errors.put(paymentErrorId, paymentError.name);
              break;
            }
          }
        }
      } else {
        // A response without an error list clears earlier rejection messages.
        fragment.errors.clear();
      }
      if (isConfirmed) {
        fragment.isResultView = true;
        if (signedIds != null && signedIds.length > 0) {
          // Sorting makes binarySearch valid; only payments whose id is among the signed ids count
          // toward the new total.
          Arrays.sort(signedIds);
          BigDecimal sum = BigDecimal.ZERO;
          for (Payment p : fragment.payments) {
            if (Arrays.binarySearch(signedIds, p.id) >= 0) {
              sum = sum.add(p.amount);
            }
          }
          fragment.totalSum = NumberUtils.formatSumCur(sum, "RUB");
          // Broadcasts "update_payments" with the negated signed count, e.g. -3 after three
          // payments were signed.
          LocalBroadcastManager.getInstance(CoreApp.getAppContext())
              .sendBroadcast(new Intent("update_payments")
                  .putExtra("saved_bundle_data", -signedIds.length));
        }
        // Records the signed total, the signed count (0 when no ids came back) and the error count
        // before super.setBundle uses this info.
        if (confirmationInfo != null) {
          GroupSignConfirmationInfo info = (GroupSignConfirmationInfo) confirmationInfo;
          info.totalSum = fragment.totalSum;
          info.signedCount = signedIds == null ? 0 : signedIds.length;
          info.errorsCount = fragment.errors.size();
        }
        // A new adapter is created because the result-view flag is passed to the adapter's
        // constructor.
        fragment.recyclerView
            .setAdapter(new SignPaymentsAdapter(fragment, fragment.payments, fragment.errors,
                fragment.isResultView));
        if (fragment.toolbar != null) {
          fragment.toolbar
              .setTitle(fragment.isResultView ? R.string.group_sign_result_title : R.string.group_to_sign);
        }
      } else {
        // Not confirmed: the existing adapter is refreshed so the reordered list and new messages
        // appear.
        if (fragment.recyclerView.getAdapter() != null) {
          fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
      }
      fragment.updateData();
      // EMPTY is published and the superclass handling runs only for a confirmed batch, after
      // updateData has refreshed the view.
      if (isConfirmed) {
        this.fragment.groupSignStatusViewModel.liveData
            .setValue(GroupSignStatus.EMPTY);
        super.setBundle(bundle);
      }
    }
  }
}
