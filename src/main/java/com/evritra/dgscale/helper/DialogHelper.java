/*
 * Builds two custom AlertDialogs: a yes/no prompt and a single-choice list. Each inflates its
 * layout, makes the window background transparent so only the layout's own background shows, and
 * wires buttons that dismiss the dialog before calling an optional listener. The list dialog keeps
 * the chosen index in OptionAdapter.selected, which row taps update and which is handed to
 * ListDialogListener when OK is pressed. The dialogs are returned unshown.
 */
package com.evritra.dgscale.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evritra.dgscale.R;

import java.util.List;

public class DialogHelper {
    /**
     * The left string labels the cancel button and the right string labels the OK button. Either
     * listener may be null, in which case that button only dismisses. The caller must call show().
     */
    static public AlertDialog createYesNoDialog(Context context, String title, String content, String btnLeftString, String btnRightString,
            View.OnClickListener cancelListener, View.OnClickListener okListener) {

        View contentView = View.inflate(context, R.layout.dialog_yes_no, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        TextView tvBody = (TextView) contentView.findViewById(R.id.tv_body);

        tvTitle.setText(title);
        tvBody.setText(content);

        TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        TextView btnOk = (TextView) contentView.findViewById(R.id.btn_ok);

        btnCancel.setText(btnLeftString);
        btnOk.setText(btnRightString);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        final AlertDialog dialog = builder.create();
        // getWindow is used only after create(), once the dialog owns a window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog is dismissed first, so the listener runs with it already closed.
                dialog.dismiss();

                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();

                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });

        return dialog;
    }

    /**
     * selected is the index drawn as chosen at first and reported if the user taps no row. For
     * example, with contents A, B, C and selected 1, tapping C sets 2 and OK calls onFinish(2). An
     * index outside the list marks no row but is still reported.
     */
    static public AlertDialog createListDialog(Context context, String title, List<String> contents, int selected, ListDialogListener okListener) {

        View contentView = View.inflate(context, R.layout.dialog_list, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        ListView listview=(ListView)contentView.findViewById(R.id.listview);
        OptionAdapter adapter =new OptionAdapter(context);
        adapter.addAll(contents);
        // Set before the adapter is attached, so the first draw already shows the initial choice.
        adapter.selected=selected;
        listview.setAdapter(adapter);

        TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        TextView btnOk = (TextView) contentView.findViewById(R.id.btn_ok);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Cancel dismisses without calling the listener, so the pending choice is dropped.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();

                if (okListener != null) {
                    okListener.onFinish(adapter.selected);
                }
            }
        });

        return dialog;
    }

    /**
     * Passes resource 0 to ArrayAdapter because getView inflates its own row layout.
     */
    static class OptionAdapter extends ArrayAdapter<String> {
        int selected=0;
        public OptionAdapter(Context context) {
            super(context,0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the icon is set in both branches to clear whatever a reused
            // row showed before.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_dialog_item, parent, false);
            }
            TextView title=(TextView)convertView.findViewById(R.id.title);
            title.setText(getItem(position));

            ImageView imageView=(ImageView)convertView.findViewById(R.id.icon);
            if(position==selected){
                imageView.setImageResource(R.drawable.icon_radio_selected);
            }else{
                imageView.setImageResource(R.drawable.icon_radio_normal);
            }

            // The listener is replaced on every bind so a recycled row reports its current
            // position rather than an old one.
            convertView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected=position;
                    // Redraws all rows so the previously chosen row returns to the normal icon.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }

    /**
     * Receives the chosen index when OK is pressed.
     */
    public interface ListDialogListener {
        public void onFinish(int selected);
    }

}
