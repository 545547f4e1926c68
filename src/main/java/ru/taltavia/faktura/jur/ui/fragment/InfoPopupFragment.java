/*
 * Fills the content area of the base popup with the title, text and subtext of a HelpInfo passed
 * under "info_key". Without one, the layout is returned unfilled.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.taltavia.faktura.jur.model.HelpInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class InfoPopupFragment extends PopupFragment {

  public InfoPopupFragment() {
    // Required empty public constructor
  }

  @Override
  public ViewStateInterface getViewState() {
    // This popup has no loading or empty state to manage.
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates into the content container set up by super.onCreateView, so that call has to run
    // first.
    inflater.inflate(R.layout.fragment_popup_info, content);

    HelpInfo info = null;
    if (getArguments() != null) {
      info = getArguments().getParcelable("info_key");
    }
    if (null == info) {
      return root;
    }

    ((TextView) root.findViewById(R.id.title)).setText(info.title);
    ((TextView) root.findViewById(R.id.text)).setText(info.text);
    ((TextView) root.findViewById(R.id.subtext)).setText(info.subText);
    return root;
  }
}
