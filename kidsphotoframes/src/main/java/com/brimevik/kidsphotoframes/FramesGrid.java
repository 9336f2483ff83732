/*
 * Shows DataBase.icons as image cells in a full-screen grid and starts EditorActivity for a result
 * when a cell is tapped, passing the tapped position as the "id" extra. The adapter reads the
 * array directly, so the cell count and the position handed to the editor both follow
 * DataBase.icons indexing.
 */
package com.brimevik.kidsphotoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows the icons of DataBase in a grid. Tapping the icon at a position opens EditorActivity
 * with that position as the "id" of its frame; the editor's Frames button comes back here.
 */
public class FramesGrid extends Activity {

    private static final int EDIT_PHOTO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.frames_grid);

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return DataBase.icons.length;
            }

            public Object getItem(int position) {
                return DataBase.icons[position];
            }

            // The row id equals the position, so onItemClick receives the same number as both
            // position and id.
            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused only when convertView is non-null, and its image is
                // reset every time, so a recycled cell never keeps the icon of an earlier
                // position.
                ImageView icon = convertView == null ? new ImageView(FramesGrid.this) : (ImageView) convertView;
                icon.setImageResource(DataBase.icons[position]);
                return icon;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FramesGrid.this, EditorActivity.class);
                intent.putExtra("id", position);
                startActivityForResult(intent, EDIT_PHOTO);
            }
        });
    }
}
