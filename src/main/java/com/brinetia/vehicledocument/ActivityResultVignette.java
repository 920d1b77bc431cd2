/*
 * Displays a vehicle registration record passed in by the launching intent. onCreate binds the
 * text views in initViews, then bindData parses the "data" extra as JSON. The "general" object,
 * with its nested "declaration" and "vehicle" objects, and the "item" object supply the shown
 * fields; several of these fall back to a not-available text when empty. The "origin" extra
 * chooses one of two fixed labels or hides that line. The "value" extra is kept for the image's
 * click handler, which opens ActivityReport with it.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brinetia.utils.ActivityController;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.MyTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResultVignette extends ActivityController {

    private Context context;
    private MyTextView regNumberText, vehicleNumberText, cusOfficeText, regDateText,
            decCodeText, decNameText, cmpCodeText, cmpNameText, itemDescText, chassisText,
            engineText, vignetteText, originText, reportText;
    private ImageView vignetteImage ;
    /**
     * Filled from the "value" extra in bindData and read when the image is tapped; it may be null
     * if the extra is absent.
     */
    private String qrValue ;

    private void initViews() {
        setHeaderTitle(getString(R.string.toolbar_title));
        regNumberText = findViewById(R.id.txtRegNbr);
        vehicleNumberText = findViewById(R.id.txtVehicleNbr);
        cusOfficeText = findViewById(R.id.txtCusOffice);
        regDateText = findViewById(R.id.txtRegDate);
        decCodeText = findViewById(R.id.txtDecCode);
        decNameText = findViewById(R.id.txtDecName);
        cmpCodeText = findViewById(R.id.txtCmpCode);
        cmpNameText = findViewById(R.id.txtCmpName);
        itemDescText = findViewById(R.id.txtItemDes);
        chassisText = findViewById(R.id.txtChassis);
        engineText = findViewById(R.id.txtEngine);
        vignetteText = findViewById(R.id.txtVignette);
        originText = findViewById(R.id.origin);
        reportText = findViewById(R.id.tv_report) ;
        vignetteImage = findViewById(R.id.image) ;

       // The image is shown whatever data arrives; its click handler is attached later in
       // bindData.
       vignetteImage.setVisibility(View.VISIBLE);
    }


    /**
     * Every JSON read happens before the first setText. A missing key therefore throws before any
     * field is filled, and the origin label and image click handler are skipped as well.
     */
    private void bindData() {
        // get api values
        try{
            Intent intent = getIntent();
            JSONObject mainObject = new JSONObject(intent.getStringExtra("data"));
            Log.e("data search", "" + mainObject);
            JSONObject generalObject = mainObject.getJSONObject("general");
            String customOfficeCode = generalObject.getString("cuo_cod");
            String customOfficeName = generalObject.getString("cuo_name");

            JSONObject declarationObject = generalObject.getJSONObject("declaration");
            String registerNumber = declarationObject.getString("reg_nbr");
            String registerSeries = declarationObject.getString("reg_ser");
            // The registration text is the series, a space, then the number. For example, reg_ser
            // "C" and reg_nbr "123" give "C 123". The literal "N/A" is used only when both parts
            // are empty.
            String vignetteNumber = "N/A" ;
            if(AppUtils.getInstance().isEmpty(registerNumber) && AppUtils.getInstance().isEmpty(registerSeries)){
                vignetteNumber = "N/A" ;
            }else{
                vignetteNumber = registerSeries + " "+ registerNumber ;
            }
            // reg_dat is parsed as "yyyy-MM-dd" and reformatted with the app-wide
            // AppConstants.dateFormat pattern.
            String registerDate = AppUtils.getInstance().convertDate(declarationObject.getString(
                    "reg_dat"), "yyyy-MM-dd", AppConstants.dateFormat);
            JSONObject vehicleObject = generalObject.getJSONObject("vehicle");
            String registerNbr = vehicleObject.getString("ide_nbr");
            String registerSer = vehicleObject.getString("ide_ser");
            String registerYear = vehicleObject.getString("ide_yea");


            String decCode = generalObject.getString("dec_cod");
            // Empty declarant code and name fall back to the R.string.na resource. The company
            // code and name below are shown as they come, with no fallback.
            String decCodeResult = AppUtils.getInstance().isEmpty(decCode) ? getString(R.string.na) : decCode;
            String decName = generalObject.getString("dec_name");
            String decNameResult = AppUtils.getInstance().isEmpty(decName) ? getString(R.string.na) : decName;
            String companyCode = generalObject.getString("cmp_cod");
            String companyName = generalObject.getString("cmp_nam");


            JSONObject itemObject = mainObject.getJSONObject("item");
            String itemDes = itemObject.getString("itm_dsc");
            String chassisNumber = itemObject.getString("chasis_nbr");
            String engineNumber = itemObject.getString("engine_nbr");
            String vignetteValue = itemObject.getString("vignette_nbr");
            String vignetteNbr = AppUtils.getInstance().isEmpty(vignetteValue) ? getString(R.string.na) : vignetteValue;

            regNumberText.setText(vignetteNumber);
            // The vehicle identity is shown as year, series and number, separated by spaces.
            vehicleNumberText.setText(registerYear+" "+registerSer+" "+registerNbr);

            cusOfficeText.setText(customOfficeCode + " " + customOfficeName);
            regDateText.setText(registerDate);
            decCodeText.setText(decCodeResult);
            decNameText.setText(decNameResult);
            cmpCodeText.setText(companyCode);
            cmpNameText.setText(companyName);
            itemDescText.setText(itemDes);
            chassisText.setText(chassisNumber);
            engineText.setText(engineNumber);
            vignetteText.setText(vignetteNbr);
            String origin = intent.getStringExtra("origin");
            if(origin != null){
                originText.setVisibility(View.VISIBLE);
                // The origin extra is parsed as an integer. A positive value selects the first
                // fixed label; zero or a negative value selects the second.
                if(Integer.parseInt(origin) > 0){
                    originText.setText("\u1791\u17bb\u178f\u17b7\u1799\u178f\u17b6");
                }else{
                    originText.setText("\u1785\u17d2\u1794\u17b6\u1794\u17cb\u178a\u17be\u1798");
                }
            }else{
                originText.setVisibility(View.GONE);
            }

            qrValue = intent.getStringExtra("value");

            vignetteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped image forwards the stored value to ActivityReport under the same
                    // "value" key it arrived with.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("value", qrValue);
                    AppUtils.getInstance().openActivity(context,ActivityReport.class,params);
                }
            });

        }catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_vignette);
        context = this;
        initViews();

        // bindData must run after initViews, because it writes into the views found there.
        bindData();
    }
}
