/*
 * Shows a dialog that opens a route to one point in either Google Maps or Yandex Maps through
 * their web links. onCreateDialog inflates the layout and makes this fragment the click listener
 * of both buttons. On a click, onClick reads the point from the "lat_key" and "lon_key" arguments,
 * starts an ACTION_VIEW intent for the chosen map, then closes the dialog.
 */
package ru.taltavia.faktura.jur.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class RouteFragment extends DialogFragment implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Missing arguments give 0.0 for both coordinates instead of failing.
        Bundle args = getArguments();
        double lat =  args == null ? 0.0 : args.getDouble("lat_key");
        double lon =  args == null ? 0.0 : args.getDouble("lon_key");
        switch (v.getId()) {
            case R.id.google_maps: {
                // The doubles are joined as Java prints them, so 55.75 and 37.61 give
                // "daddr=55.75,37.61".
                Uri gmmIntentUri = Uri.parse("https://maps.google.com/maps?daddr="+lat+","+lon);
                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(intent);
                break;
            }
            case R.id.yandex_maps: {
                // Here the destination coordinates come after "~" in the rtext parameter.
                Uri gmmIntentUri = Uri.parse("https://maps.yandex.ru/?rtext=~"+lat+","+ lon);
                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(intent);
                break;
            }
        }
        // The dialog is dismissed after every click, including views matched by neither case.
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_route, null, false);
        v.findViewById(R.id.google_maps).setOnClickListener(this);
        v.findViewById(R.id.yandex_maps).setOnClickListener(this);
        b.setView(v);
        return b.create();
    }


}
