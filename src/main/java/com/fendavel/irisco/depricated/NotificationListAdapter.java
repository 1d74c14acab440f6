/*
 * Backs a list view of alert notification contacts, showing one row per Alert plus a trailing "add
 * notification" row. getCount reports the list size plus one, and getItem and getItemId return
 * null and -1 for that extra index, so callers must check for it. getView reuses or inflates the
 * row layout, then fills it either as the add row or from the Alert at that index. An Alert row
 * takes its contact picture from the system-wide alert image map keyed by the alert's Id, its
 * channel icon from which group lists are non-empty, and its description from the
 * NotificationFragment checks. Every row is then forced to a fixed, density-scaled height.
 */
package com.fendavel.irisco.depricated;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.homeguardlib.wurequest.client.Alert;
import com.fendavel.irisco.R;
import com.fendavel.irisco.fregments.NotificationFragment;
import com.fendavel.irisco.ui.DesignController;
import com.fendavel.iriscomodulelib.module.GeneralMethods;
import com.fendavel.iriscomodulelib.module.RGSystem;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
		
		private Context context;
		private ArrayList<Alert> notifications;
		private DesignController designController;
		
		/**
		 * Row height in density-independent pixels; getView multiplies it by the screen density,
		 * so on a 2.0 density screen each row is 232 px tall.
		 */
		private static final int NOTIFICATION_CELL_SIZE = 116;

		public NotificationListAdapter(Context context, ArrayList<Alert> notifications){
			super();
			
			this.context = context;
			// A null list is replaced by an empty one, so the adapter then shows only the add row.
			this.notifications = notifications != null ? notifications : new ArrayList<Alert>();
			
			designController = DesignController.getInstance(context);
		}

		@Override
		public int getCount() {
			// The extra row is the add row, which always sits at the last index.
			return notifications == null ? 1 : notifications.size() + 1;
		}

		@Override
		public Object getItem(int location) {
            // Index size() is the add row, which has no Alert behind it.
            if (location >= notifications.size())
                return null;

			return notifications.get(location);
		}

		@Override
		public long getItemId(int position) {
            // The add row gets -1 because it has no Alert Id.
            if (position >= notifications.size())
                return -1;

			return notifications.get(position).Id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Reused rows arrive already inflated, and both branches below set every one of the
			// four views, so a reused row keeps no stale content from its earlier position.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				      Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.notification_list_item, null);
			}
			
			ImageView contactImage = (ImageView) convertView.findViewById(R.id.contactImage);
			TextView contactName = (TextView) convertView.findViewById(R.id.contactName);
			TextView notificationDescription = (TextView) convertView.findViewById(R.id.notificationDescription);
			ImageView notificationImage = (ImageView) convertView.findViewById(R.id.notificationImage);
			
			// Last index: show the add entry. The channel icon is made INVISIBLE rather than GONE,
			// so it still keeps its space in the row.
			if(position == notifications.size()){
				contactImage.setImageResource(R.drawable.notification_user_add_icon);
                notificationImage.setVisibility(View.INVISIBLE);
				designController.setAddNotificationTextColor(contactName);
				contactName.setText(R.string.add_notification);

                notificationDescription.setText("");
			}
			else{

				Alert a = notifications.get(position);
				
				// A custom contact picture is used only when the map holds a Uri under this
				// alert's Id; otherwise the stock existing-user icon is shown.
				Uri userUri = RGSystem.getInstance().getAlertImeges().get(a.Id);
				
				if( userUri != null){
					GeneralMethods.setImageOnUserButton(context, contactImage, userUri);
				}
				else{
					contactImage.setImageResource(R.drawable.notification_existing_user);
				}
				
				String notificationDescriptionText = "";

                notificationImage.setVisibility(View.VISIBLE);

				// Both group lists non-empty selects the combined icon, one of them selects its
				// own icon, and neither clears the image; for example, two email groups and an
				// empty SMS list select the email icon.
				if (a.ActiveGroupsPerEmail != null && a.ActiveGroupsPerEmail.size() > 0 && a.ActiveGroupsPerSMS != null && a.ActiveGroupsPerSMS.size() > 0)
                    notificationImage.setImageResource(R.drawable.notification_email_and_sms_icon);
                else if( a.ActiveGroupsPerEmail != null && a.ActiveGroupsPerEmail.size() > 0)
                    notificationImage.setImageResource(R.drawable.notification_email_icon);
                else if( a.ActiveGroupsPerSMS != null && a.ActiveGroupsPerSMS.size() > 0)
                    notificationImage.setImageResource(R.drawable.notification_sms_icon);
                else
                    notificationImage.setImageDrawable(null);

                if(designController != null){
                    designController.setImageColor(notificationImage);
                }

				// Each enabled event type appends one string and a newline, so the description has
				// one line per active type and is empty when none is on.
				if(NotificationFragment.alarmNotificationsIsOn(a))
					notificationDescriptionText += context.getResources().getString(R.string.notification_events_items) + "\n";
				
				if(NotificationFragment.armDisarmNotificationsIsOn(a))
					notificationDescriptionText+= context.getResources().getString(R.string.notification_events_items_1) + "\n";
				
				// The third event line is left out entirely when the system reports this alternate
				// design, whatever the alert's own setting is.
				if(!(RGSystem.getInstance().isFalckDesign())){
					if(NotificationFragment.elderyCareNotificationsIsOn(a))
						notificationDescriptionText+= context.getResources().getString(R.string.notification_events_items_2) + "\n";
					}

				contactName.setTextColor(designController.getGeneralTextColor());
				contactName.setText(a.Contact);
				notificationDescription.setText(notificationDescriptionText);
			}
			
			float scale = context.getResources().getDisplayMetrics().density;
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) (NOTIFICATION_CELL_SIZE * scale)));
			
			// The cast assumes contactImage sits inside a LinearLayout in the row layout.
			// Centering it vertically keeps the picture aligned within the fixed-height row.
			LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) contactImage.getLayoutParams();
			imageParams.gravity = Gravity.CENTER_VERTICAL;
			contactImage.setLayoutParams(imageParams);
			
			return convertView;
		}

	}
