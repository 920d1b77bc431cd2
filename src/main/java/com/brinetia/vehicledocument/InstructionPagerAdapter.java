/*
 * Supplies one InstructionFragment per entry in the drawable id array it is given, so the number
 * of pages equals the array length.
 */
package com.brinetia.vehicledocument;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class InstructionPagerAdapter extends FragmentPagerAdapter {
    private int[] imageIds;

    public InstructionPagerAdapter(FragmentManager fm, int[] imageId) {
        super(fm);
        this.imageIds = imageId;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed when notifyDataSetChanged is
        // called, so the shown pages are rebuilt.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int pos) {
        Log.e("pager instruction", pos + "");
        // FragmentPagerAdapter calls this only when it does not already hold a fragment for the
        // position; pos runs from 0 to imageIds.length - 1.
        return InstructionFragment.newInstance(pos, imageIds[pos]);

    }

    @Override
    public int getCount() {
        return imageIds.length;
    }
}
