/*
 * Lets the user choose a service package for one account, showing the available packages in a grid
 * together with the account's current and future package. On first creation it sends the package
 * list request and, unless a future package was passed in, a future-package request. Each listener
 * stores its result and calls showData. showData does nothing while requestList holds any entry,
 * so the grid is built only once that list is empty. After recreation, the list and the future
 * package are read from saved state and shown at once.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFutureServicePackageRequest;
import ru.taltavia.faktura.jur.api.network.request.GetServicePackagesRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.ServicePackageAdapter;
import ru.taltavia.faktura.jur.ui.inner.SpanPaddingItemDecoration;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Metrics;

public class ServicePackagesFragment extends DataDroidFragment implements ServicePackageAdapter.ClickListener {

  /**
   * Must be present in the arguments; onCreate and onCreateView dereference it without a null
   * check.
   */
  public Account account;
  /**
   * Derived from the account in onCreate on every creation and never saved separately.
   */
  public ServicePackage currentPackage;
  /**
   * Null means no future package is known. It can be set from the arguments, from the
   * future-package response, or from saved state.
   */
  public AccountServicePackage futurePackage;
  public ArrayList<ServicePackage> servicePackages;
  public RecyclerView recyclerView;
  public ViewState viewState;
  public GridLayoutManager layoutManager;
  public View header;
  /**
   * Column count shared by the layout manager, the padding decoration and the span lookup, where
   * rows of view type 0 take all columns.
   */
  public int spanCount = 2;

  /**
   * The argument keys written here are the ones onCreate reads back. futurePackage may be null,
   * and then onCreateView fetches it.
   */
  public static ServicePackagesFragment newInstance(Account account, AccountServicePackage futurePackage) {
    ServicePackagesFragment fragment = new ServicePackagesFragment();
    Bundle args = new Bundle();
    args.putParcelable("json/getAccount", account);
    args.putParcelable("json/servicePackage/accountProducts/getFuture", futurePackage);
    fragment.setArguments(args);
    fragment.setPageNameExtra("tariff-select-page", null);
    return fragment;
  }

  @Override public ViewStateInterface getViewState() {
    return viewState;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      account = arguments.getParcelable("json/getAccount");
      futurePackage = arguments.getParcelable("json/servicePackage/accountProducts/getFuture");
      // Runs only when arguments exist, and then assumes the account inside them is non-null.
      currentPackage = account.getCurrentAccountServicePackage();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_service_packages, container, false);
    viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_tariff);

    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
    AppUtils.applyInsets(toolbar, true, false, false);
    AppUtils.applyBottomInset(view.findViewById(R.id.view));

    recyclerView = view.findViewById(R.id.content);
    layoutManager = new GridLayoutManager(inflater.getContext(), spanCount);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new SpanPaddingItemDecoration(spanCount, 0, Metrics.dpToPx(10)));

    // Requests are sent only on first creation. After recreation the package list and any fetched
    // future package come from saved state. currentPackage is read again from the arguments in
    // onCreate.
    if (savedInstanceState == null) {
      GetServicePackagesRequest servicePackagesRequest = new GetServicePackagesRequest(account.persistentId);
      servicePackagesRequest.listener = new ServicePackagesRequestListener(this);
      sendRequest(servicePackagesRequest);

      // если уже задан для аккаунта, то пропускаем
      if (futurePackage == null) {
        GetFutureServicePackageRequest accountServicePackagesRequest = new GetFutureServicePackageRequest(account.persistentId);
        accountServicePackagesRequest.listener = new AccountServicePackagesRequestListener(this);
        sendRequest(accountServicePackagesRequest);
      }
    } else {
      // Saved keys are written only for non-null values, so a null list here means the packages
      // had not arrived before the state was saved.
      servicePackages = savedInstanceState.getParcelableArrayList("json/servicePackage/products/getList");
      AccountServicePackage savedFuturePackage = savedInstanceState.getParcelable("json/servicePackage/accountProducts/getFuture");
      // A missing saved value keeps the future package taken from the arguments in onCreate
      // instead of clearing it.
      if (savedFuturePackage != null) {
        futurePackage = savedFuturePackage;
      }
      showData();
    }

    return view;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (servicePackages != null) {
      outState.putParcelableArrayList("json/servicePackage/products/getList", servicePackages);
    }
    if (futurePackage != null) {
      outState.putParcelable("json/servicePackage/accountProducts/getFuture", futurePackage);
    }
  }

  public static class ServicePackagesRequestListener extends InsteadOfContentRequestListener<ServicePackagesFragment> {

    public ServicePackagesRequestListener(ServicePackagesFragment fragment) {
      // This screen has no swipe layout, so null is passed in its place.
      super(fragment, null);
    }

    @Override public void setBundle(Bundle bundle) {
      fragment.servicePackages = bundle.getParcelableArrayList("json/servicePackage/products/getList");
      fragment.showData();
    }
  }

  public static class AccountServicePackagesRequestListener extends InsteadOfContentRequestListener<ServicePackagesFragment> {

    public AccountServicePackagesRequestListener(ServicePackagesFragment fragment) {
      super(fragment, null);
    }

    @Override public void setBundle(Bundle bundle) {
      // The response holds a list, but only its first element is used. A missing or empty list
      // sets futurePackage to null.
      ArrayList<AccountServicePackage> accountServicePackages = bundle.getParcelableArrayList("json/servicePackage/accountProducts/getFuture");
      fragment.futurePackage = accountServicePackages != null && !accountServicePackages.isEmpty()
          ? accountServicePackages.get(0)
          : null;
      fragment.showData();
    }
  }

  /**
   * Called once by each listener and once after restore. The early return holds rendering back
   * while requestList is non-empty.
   */
  public final void showData() {
    if (!requestList.isEmpty()) {
      return;
    }
    ServicePackageAdapter adapter = new ServicePackageAdapter(this, servicePackages, futurePackage, currentPackage);
    recyclerView.setAdapter(adapter);
    // With spanCount 2, an item of view type 0 gets span 2 and fills a whole row, while every
    // other item gets span 1, so packages sit two per row.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        boolean header = adapter.getItemViewType(position) == 0;
        return header ? spanCount : 1;
      }
    });
    // Emptiness depends only on the package list, even when a current or future package is known.
    if (servicePackages == null || servicePackages.isEmpty()) {
      viewState.setEmptyShow(R.string.no_service_packages);
    } else {
      viewState.setContentShow();
    }
  }
}
