/*
 * Shows a refreshable list of service package statements, each labelled with the number of the
 * account it belongs to. Accounts come from the fragment arguments. Statements are fetched by a
 * request on first display and on pull-to-refresh, or restored from saved state after recreation.
 * Every path ends in setData, which joins statements to accounts by id, installs a fresh adapter
 * and switches the view state between content and empty.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetServicePackageStatementsRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.ServicePackageStatementsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class ServicePackageStatementsFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener,
    ServicePackageStatementsAdapter.ClickListener {

  /**
   * Last loaded list. It is written to the saved state so that a recreated fragment redisplays it
   * instead of sending the request again.
   */
  public ArrayList<ServicePackageStatement> statements;
  /**
   * Stays null when the fragment has no arguments, and then setData leaves every statement without
   * an account number.
   */
  public ArrayList<Account> accounts;
  public SwipeRefreshLayout swipeLayout;
  public RecyclerView recyclerView;
  public ViewState viewState;

  @Override public ViewStateInterface getViewState() {
    return viewState;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    Bundle arguments = getArguments();
    accounts = arguments != null
        ? arguments.getParcelableArrayList("json/getAccounts")
        : null;
    View view = inflater.inflate(R.layout.fragment_tariff_statements, container, false);
    viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_statements);

    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
    AppUtils.applyInsets(toolbar, true, false, false);

    recyclerView = view.findViewById(R.id.content);
    recyclerView.setBackgroundResource(R.color.header_bg);
    RecyclerView.ItemDecoration divider = UiUtils.getDividerTypeDecoration(inflater.getContext(),
        -1, R.drawable.divider_big);
    recyclerView.addItemDecoration(divider);
    AppUtils.applyBottomInset(recyclerView);

    swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
    swipeLayout.setOnRefreshListener(this);
    UiUtils.setColorSchemeResources(swipeLayout);

    return view;
  }

  /**
   * Pull-to-refresh sends the same request as the first load; setRequest hands swipeLayout to the
   * listener along with the fragment.
   */
  @Override public void onRefresh() {
    setRequest();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (statements != null) {
      outState.putParcelableArrayList("json/servicePackage/statements/getList", statements);
    }
  }

  /**
   * A list in the saved state wins. If savedInstanceState is null, statements may still hold a
   * list this same instance loaded for an earlier view, and that list is shown again without a
   * request. Only when neither exists is the request sent.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      statements = savedInstanceState.getParcelableArrayList("json/servicePackage/statements/getList");
    }
    if (statements == null) {
      setRequest();
    } else {
      setData(statements);
    }
  }

  public final void setRequest() {
    // The request is built with a null Long argument and tracked in requestList after it is handed
    // to mRequestManager.
    GetServicePackageStatementsRequest request = new GetServicePackageStatementsRequest((Long) null);
    request.listener = new StatementsRequestListener(this, swipeLayout);
    mRequestManager.execute(request);
    requestList.add(request);
  }

  public static class StatementsRequestListener
      extends InsteadOfContentRequestListener<ServicePackageStatementsFragment> {
    public StatementsRequestListener(ServicePackageStatementsFragment fragment, SwipeRefreshLayout swipe) {
      super(fragment, swipe);
    }

    @Override
    public void setBundle(Bundle bundle) {
      // Reads the list under the same key onSaveInstanceState writes, so network results and
      // restored state take the same route into setData.
      ArrayList<ServicePackageStatement> statements = bundle.getParcelableArrayList("json/servicePackage/statements/getList");
      fragment.setData(statements);
    }
  }

  /**
   * For each statement, the accounts are scanned in order and the first account whose persistentId
   * equals the statement's accountId supplies its number. For example, 3 statements against 2
   * accounts costs at most 6 comparisons. A statement with no matching account keeps whatever
   * accountNumber it already had.
   */
  public void setData(ArrayList<ServicePackageStatement> statements) {
    this.statements = statements;
    if (this.statements != null && accounts != null) {
      for (ServicePackageStatement servicePackageStatement : this.statements) {
        for (Account account : accounts) {
          if (account.persistentId == servicePackageStatement.accountId) {
            servicePackageStatement.accountNumber = account.getNumber();
            break;
          }
        }
      }
    }
    // A new adapter replaces the old one on every call. Emptiness is judged by the adapter's item
    // count rather than by the list.
    ServicePackageStatementsAdapter adapter = new ServicePackageStatementsAdapter(this, this.statements);
    recyclerView.setAdapter(adapter);
    if (adapter.getItemCount() == 0) {
      viewState.setEmptyShow(R.string.no_service_package_statements);
    } else {
      viewState.setContentShow();
    }
  }

}
