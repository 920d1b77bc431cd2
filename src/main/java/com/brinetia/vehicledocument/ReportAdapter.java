/*
 * Binds a JSONArray of report objects to list rows. Each row shows the description, the creation
 * date and time, an attachment image and the reply state. Tapping a row opens the report detail
 * screen with the row's fields as string extras, including the whole report serialized as JSON.
 * The array is read by index on every bind, so the adapter works directly on the array it was
 * given.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinetia.utils.AppUtils;
import com.brinetia.utils.MyTextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private JSONArray reports;

	public ReportAdapter(Context context, JSONArray reports) {
		super();
		this.context = context;
		this.reports = reports;
	}

	private void setItemClick(View view, final String data, final String desc, final String date, final String img, final String id) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HashMap<String, String> params = new HashMap<>();
				params.put("id", id);
				params.put("data", data);
				params.put("desc", desc);
				params.put("date", date);
				params.put("img", img);

				AppUtils.getInstance().openActivity(context, ActivityReportDetail.class, params);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null array shows as an empty list instead of throwing.
		return reports == null ? 0 : reports.length();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_report, parent, false);
		return new ReportViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ReportViewHolder reportViewHolder = (ReportViewHolder) holder;
		try {
			JSONObject jsonObject = reports.getJSONObject(position);

			reportViewHolder.descriptionText.setText(jsonObject.getString("description"));

			// The same created_at value is formatted twice: once as a day/month/year date and once
			// as a 12-hour time with an AM/PM marker, then joined as "<date> <at> <time>".
			String date = AppUtils.getInstance().convertDate(jsonObject.getString("created_at"), "yyyy-MM-dd", "dd/MM/yyyy");
			String time = AppUtils.getInstance().convertDate(jsonObject.getString("created_at"), "yyyy-MM-dd HH:mm:ss", "hh:mm aa");
			String dateTime = date + " " + context.getString(R.string.at) + " " + time;
			reportViewHolder.dateText.setText(dateTime);

			Log.d("url img report", jsonObject.getString("attachment_url"));

			AppUtils.getInstance().loadImage(context, reportViewHolder.imageView, jsonObject.getString("attachment_url"));

			int numReply = jsonObject.getInt("reply_count");

			// Zero replies shows the waiting text in the error color; for example, 1 shows "1 "
			// plus one_reply and 3 shows "3 " plus multi_reply, both in the success color.
			if(numReply == 0)
			{
				reportViewHolder.replyText.setText(context.getText(R.string.title_waiting_reply));
				reportViewHolder.replyText.setTextColor(context.getResources().getColor(R.color.error_color));
			}
			else
			{
				String replyText = numReply + " " +
						( numReply > 1 ? context.getString(R.string.multi_reply) : context.getString(R.string.one_reply));

				reportViewHolder.replyText.setText(replyText);
				reportViewHolder.replyText.setTextColor(context.getResources().getColor(R.color.success));
			}

			// jsonObject + "" turns the whole report into its JSON text, which is passed as the
			// "data" extra next to the separate fields.
			setItemClick(reportViewHolder.itemView, jsonObject + "", jsonObject.getString("description"),
					dateTime, jsonObject.getString("attachment_url"), jsonObject.getString("id"));

		} catch (JSONException e) {
			// A missing key stops binding at that point and only the message is logged; fields
			// already set for this row keep their new values.
			Log.e("AdapterViewReport_BU", e.getMessage() + "");
		}
	}

	/**
	 * Looks up the row's child views once when the holder is made, so binding does not search the
	 * view tree again.
	 */
	public static class ReportViewHolder extends RecyclerView.ViewHolder {
		private View itemView;
		private ImageView imageView;
		private MyTextView descriptionText, dateText, replyText;

		public ReportViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			imageView = itemView.findViewById(R.id.img_report );
			descriptionText = itemView.findViewById(R.id.tv_desc);
			dateText = itemView.findViewById(R.id.tv_date);
			replyText = itemView.findViewById(R.id.tv_reply);
		}
	}
}
