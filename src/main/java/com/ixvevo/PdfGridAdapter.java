/*
 * Grid adapter for PDF items: each cell shows a thumbnail loaded through Universal Image Loader
 * into an image button, the file name from the parallel name list, and a check box. Checking a box
 * adds the file's URI to the static selectedUris list, stores the path in the PathPDF preferences
 * under PDF, and shows the fragment's choose button. The click handler allows only one selected
 * file and hides the button when none remain. A long press records the position and opens a menu
 * to delete, view or share that file. Per-position check flags live in checkedStates.
 */
package com.ixvevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PdfGridAdapter extends ArrayAdapter {
    private Context context = null;
    private ImageLoadingListener loadListener = new ImageLoadListener();
    private ImageLoader imageLoader;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private ArrayList<String> fileNames = new ArrayList<String>();
    private List<PdfItem> items;
    private View currentView;
    /**
     * One flag per item, sized when the adapter is built; getView restores each box from it
     * because recycled cells keep the previous item's check state.
     */
    private boolean[] checkedStates;
    /**
     * Position of the last long-pressed cell; the menu handler acts on it.
     */
    private int selectedPosition;

    /**
     * Static so the hosting fragment can clear it on resume; holds the file URIs of the checked
     * items.
     */
    public static ArrayList<Uri> selectedUris = new ArrayList<Uri>();

    public PdfGridAdapter(Context context, int resourceId, List<PdfItem> objects, ArrayList<String> fileNames) {
        super(context, resourceId, objects);

        this.context = context;
        // Must line up index by index with objects, since getView and delete use one position for
        // both.
        this.fileNames = fileNames;
        prefs = context.getSharedPreferences("PathPDF", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        items = objects;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        // The gallery icon stands in while loading, for an empty URI and on failure; loaded images
        // are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.ic_menu_gallery)
                .showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
                .showImageOnFail(android.R.drawable.ic_menu_gallery).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        checkedStates = new boolean[objects.size()];
        for (int i=0; i<checkedStates.length; i++){
            checkedStates[i] = false;
            Log.e("iiiiiiii", "" + i);
        }

    }

    private static class ImageLoadListener extends SimpleImageLoadingListener {
        /**
         * Static, so each URI fades in at most once per process across every adapter instance.
         */
        static final List<String> animatedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !animatedUris.contains(uri);
                // fade in only the first time an image is shown
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 400);
                    animatedUris.add(uri);
                }
            }
        }

    }

    /**
     * Holds one cell's views and is stored as the cell's tag, so a recycled cell skips the view
     * lookups.
     */
    static class ViewHolder {
        ImageButton selectButton;
        TextView nameView;
        CheckBox checkBox;
    }


    /**
     * Acts on selectedPosition set by the long-press handler in getView; choices 0, 1 and 2 are
     * delete, view and share, in the order of options.
     */
    private void showItemMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.chooser);
        final CharSequence[] options = {context.getString(R.string.del),context.getString(R.string.viewfile),context.getString(R.string.sharedata)};

        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case 0:
                        Toast.makeText(context, "Deleted-" + items.get(selectedPosition).getPath(), Toast.LENGTH_SHORT).show();
                        // The file is deleted from storage first, then removed from the selection
                        // and from both lists at the same index, and the check flags after it move
                        // up one, so names, paths and boxes stay aligned.
                        new File(items.get(selectedPosition).getPath()).delete();
                        selectedUris.remove(Uri.fromFile(new File(items.get(selectedPosition).getPath())));
                        items.remove(selectedPosition);
                        fileNames.remove(selectedPosition);
                        // Example: with four flags and position 1 deleted, flags 2 and 3 move to
                        // slots 1 and 2 (4 - 1 - 1 = 2 copied).
                        System.arraycopy(checkedStates, selectedPosition + 1, checkedStates, selectedPosition, checkedStates.length - selectedPosition - 1);
                        if (selectedUris.isEmpty()) {
                            AllDocumentFragment.chooseButton.setVisibility(View.GONE);
                        }
                        PdfGridAdapter.this.notifyDataSetChanged();
                        break;

                    case 1:
                        Log.e("click", "" + selectedPosition);
                        String pdfFilePath = items.get(selectedPosition).getPath();
                        Log.e("PDF path", items.get(selectedPosition).getPath());
                        try {
                            // The viewer reads the path from this same extra key in onCreate.
                            Intent intent = new Intent(context, Custom_Pdf_viewer.class);
                            intent.putExtra("EXTRA_PDFFILENAME", pdfFilePath);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:

                        Intent share = new Intent(Intent.ACTION_SEND);

                        // Sharing is offered only for a file still on disk, as a file URI typed
                        // application/pdf through the system chooser.
                        if (new File(items.get(selectedPosition).getPath()).exists()) {
                            share.setType("application/pdf");

                            share.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("file://" + items.get(selectedPosition).getPath()));
                            context.startActivity(Intent.createChooser(
                                    share, context.getString(R.string.sharepfd)));
                        }
                        break;

                    default:
                        break;
                }

            }
        });
        builder.create().show();
    }

    public PdfItem getEntry(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getEntry(arg0);
    }

    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are handed back here; the listeners below are set again on every call so
        // they capture this call's position rather than the one the cell was first built for.
        currentView = convertView;
        final ViewHolder checkHolder;

        if (currentView == null) {
            inflater = ((Activity) context).getLayoutInflater();
            currentView = inflater.inflate(R.layout.grid_items, parent, false);
            checkHolder = new ViewHolder();
            checkHolder.selectButton = (ImageButton) currentView.findViewById(R.id.select_imageview);
            checkHolder.checkBox = (CheckBox) currentView.findViewById(R.id.checkbox);
            checkHolder.nameView = (TextView) currentView.findViewById(R.id.textv);


            checkHolder.checkBox.setTag(position);
            checkHolder.selectButton.setTag(position);
            currentView.setTag(checkHolder);
        } else {
            checkHolder = (ViewHolder) currentView.getTag();
        }
        // A long press on the thumbnail, not on the box, opens the item menu for this position.
        checkHolder.selectButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                selectedPosition = position;
                Log.e("POS---", "" + selectedPosition);
                showItemMenu();

                return true;
            }
        });

        checkHolder.nameView.setText(fileNames.get(position));
        checkHolder.selectButton.setId(position);


        // The thumbnail is requested from the local path as a file URI; the options above supply
        // the placeholder.
        imageLoader.displayImage("file://" + items.get(position).getPath(), checkHolder.selectButton,
                displayOptions, loadListener);

        checkHolder.checkBox.setChecked(checkedStates[position]);
        checkHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The box has already toggled when this runs, so isChecked gives the new state.
                if (checkHolder.checkBox.isChecked()) {
                    checkedStates[position] = true;
                    selectedUris.add(Uri.fromFile(new File(items.get(position).getPath())));
                    Uri uri = Uri.fromFile(new File(items.get(position).getPath()));
                    Log.e("adding", items.get(position).getPath());
                    Log.e("save path", uri.toString());
                    // Committed at once, so the stored path is written before the button becomes
                    // visible.
                    prefsEditor.putString("PDF", items.get(position).getPath());
                    prefsEditor.commit();

                    AllDocumentFragment.chooseButton.setVisibility(View.VISIBLE);

                } else {

                    checkedStates[position] = false;
                    selectedUris.remove(Uri.fromFile(new File(items.get(position).getPath())));
                    Log.e("remobingh", items.get(position).getPath());
                }

                // only one document may be selected at a time
                if (selectedUris.size() > 1) {
                    // Example: with A already selected, checking B makes the list [A, B]; B is
                    // unchecked and removed, and the stored path goes back to A, the sole entry at
                    // index 0.
                    checkedStates[position] = false;
                    checkHolder.checkBox.setChecked(false);
                    selectedUris.remove(Uri.fromFile(new File(items.get(position).getPath())));
                    prefsEditor.putString("PDF", selectedUris.get(0).getPath()).commit();
                    Log.e("remove that one--", items.get(position).getPath());
                    Toast.makeText(context, R.string.selectoneonly, Toast.LENGTH_LONG).show();
                } else if (selectedUris.size() == 0) {
                    AllDocumentFragment.chooseButton.setVisibility(View.GONE);
                }

            }

        });


        return currentView;
    }
}
