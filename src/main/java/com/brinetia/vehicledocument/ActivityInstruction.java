/*
 * Shows a swipeable tour of four instruction images in a ViewPager, with a row of dot indicators
 * beneath it. Every page change redraws all the dots, highlights only the current one, and
 * switches the bottom text from skip to start on the last page. Tapping that text on any page
 * records in local storage that the tour was seen and replaces this screen with ActivitySignUp.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinetia.utils.ActivityController;
import com.brinetia.utils.AppUtils;

/**
 * Activity to show instruction: how to use the application
 */

public class ActivityInstruction extends ActivityController {
    private Context context;// current activity
    private InstructionPagerAdapter instructionPagerAdapter;// adapter of the instructions images
    private ViewPager viewPager;// object viewpager
    private LinearLayout linearIndicator;// indicator of the slide
    private TextView btnSkip;// next/skip layout of viewpager
    // instruction images shown in the pager
    private int[] arrayImgInstruction = {
            R.drawable.app_instr1,
            R.drawable.app_instr2,
            R.drawable.app_instr3,
            R.drawable.app_instr4
    };

    /**
     * The indicator row and the skip text must be bound before setupPager, which draws into the
     * row and wires the text.
     */
    private void bindViews() {
        linearIndicator = findViewById(R.id.linear_page_indicator);
        btnSkip = findViewById(R.id.tv_skip);
        setupPager();
    }

    private void setupPager() {

        // The adapter receives the drawable array, and the array's length also sets the dot count
        // and the last-page test.
        instructionPagerAdapter = new InstructionPagerAdapter(getSupportFragmentManager(), arrayImgInstruction);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(instructionPagerAdapter);
        // Draws the dots for page 0 before any page change has happened.
        drawIndicators(0, arrayImgInstruction.length);
        setupSkipButton(1);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Old dots are cleared first because drawIndicators only appends; without this the
                // row would grow by four dots on each swipe.
                linearIndicator.removeAllViews();
                drawIndicators(position, arrayImgInstruction.length);
                setupSkipButton(position + 1);
                // With 4 images, position 3 is the last page and shows the start label, while
                // positions 0 to 2 show skip.
                if (position >= arrayImgInstruction.length -1)
                    btnSkip.setText(R.string.text_start);
                else
                    btnSkip.setText(R.string.text_skip);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Inflates one dot view per page and appends it to the row. Only the dot at index gets the
     * selected drawable; the others keep the layout's default image. Each dot gets margins of 10
     * px on the right, top and bottom.
     */
    private void drawIndicators(int index, int size) {

        for (int i = 0; i < size; i++) {

            View view = getLayoutInflater().inflate(R.layout.circle_indicator_instruction, null);
            ImageView circleView = view.findViewById(R.id.img_pager);
            if (i == index)
                circleView.setImageResource(R.drawable.bg_circle_selected);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 10, 10, 10);
            view.setLayoutParams(params);
            linearIndicator.addView(view);

        }
    }

    /**
     * Each call replaces the click listener. The handler writes "1" to instruction.txt, opens
     * ActivitySignUp and finishes, so back does not return to the tour.
     */
    private void setupSkipButton(int position) {

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().saveLocalString(context, "instruction.txt", "1");
                startActivity(new Intent(getBaseContext(), ActivitySignUp.class));
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        context = this;
        bindViews();
    }
}
