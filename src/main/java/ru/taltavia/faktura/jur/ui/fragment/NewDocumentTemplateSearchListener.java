/*
 * Click handler that opens TemplateSearchFragment with the owner's templates list in its arguments
 * as a parcelable array list under "template_key", then shows it with innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Template;

public final class NewDocumentTemplateSearchListener implements View.OnClickListener {
  public NewDocumentTemplateSearchListener(NewDocumentFragment owner) {
    this.owner = owner;
  }

  public final NewDocumentFragment owner;

  @Override
  public final void onClick(View view) {
    // The list is read when the click happens, so the search receives whatever templates the
    // fragment holds at that moment.
    ArrayList<Template> templates = owner.templates;
    Bundle bundle = new Bundle();
    Fragment searchFragment = new TemplateSearchFragment();
    bundle.putParcelableArrayList("template_key", templates);
    searchFragment.setArguments(bundle);
    owner.innerClick(searchFragment);
  }
}
