/*
 * Builds the item lists shown in the editor's selection grids, one kind of item for each type code
 * from WelbeDex. Drawable ids are looked up by name, either built from the models held in WelbeDex
 * or found by listRaw, which scans the R.drawable fields for a name prefix and fills the names and
 * resources lists. loadDataByType reuses the single data list, so each call replaces what an
 * earlier call returned. The sticker, nail polish and nail color types also change the
 * EditActivity toolbar images, so for those the context must be that activity.
 */
package com.welbedex.helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.welbedex.EditActivity;
import com.welbedex.R;
import com.welbedex.customComponents.CustomGridInfo;
import com.welbedex.customComponents.NailArea;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Resources{
	
	/**
	 * Cleared and refilled by each loadDataByType call, and the same list object is returned to
	 * callers.
	 */
	public ArrayList<CustomGridInfo> data = new ArrayList<CustomGridInfo>();
	public ArrayList<Integer> resources = new ArrayList<Integer>();
	public ArrayList<String> names = new ArrayList<String>();
	Context context;
	int type;
	
	public Resources(Context c){
		this.context = c;
	}

	/**
	 * Each item's position is its index in the source list, so background and sticker grids, which
	 * skip some names, can have gaps in their positions. getIdentifier yields 0 for a name with no
	 * drawable.
	 */
	public ArrayList<CustomGridInfo> loadDataByType(int type, boolean isFromGroup){
		data.clear();
		CustomGridInfo item = null;
		if(type==WelbeDex.HAND){
			for (int i = 0; i < WelbeDex.getInstance().skins.size(); i++) {
				item = new CustomGridInfo();
				item.resource =  context.getResources().getIdentifier(WelbeDex.getInstance().skins.get(i).name
						+ "_icon", "drawable", context.getPackageName());
				item.type = type;
				item.position = i;
				data.add(item);
			}
		}else if(type==WelbeDex.POLISH){
			for (int i = 0; i < WelbeDex.getInstance().coats.size(); i++) {
				item = new CustomGridInfo();
				// Polish icons are numbered from 1, so coat 0 uses tc1icon.
				item.resource =  context.getResources().getIdentifier("tc"
						+ (i+1) + "icon", "drawable", context.getPackageName());
				item.resourceName = WelbeDex.getInstance().coats.get(i).name;
				item.type = type;
				item.position = i;
				data.add(item);
			}
		}else if (type == WelbeDex.BACKGROUND){
			listRaw("bg");
			for (int i = 0; i < this.resources.size(); i++) {
				if(names.get(i).contains("icon")){
					item = new CustomGridInfo();
					item.resource =  context.getResources().getIdentifier(names.get(i)
							, "drawable", context.getPackageName());
					item.resourceName = names.get(i);
					item.type = type;
					item.position = i;
					data.add(item);
				}
			}
		}else if(type==WelbeDex.CUTTER){
			for (int i = 0; i < WelbeDex.getInstance().shapes.size(); i++) {
				item = new CustomGridInfo();
				item.resource =  context.getResources().getIdentifier("shape"
						+ (i+1) + "icon", "drawable", context.getPackageName());
				item.resourceName = WelbeDex.getInstance().shapes.get(i).name;
				item.type = type;
				item.position = i;
				data.add(item);
			}
		}else if(type == WelbeDex.BRUSH){

			// Indexed up to the count of icon_brush drawables, so the array needs at least that
			// many entries; icon ids are rebuilt as icon_brush1, icon_brush2 and so on.
			String[] brushNames = context.getResources().getStringArray(R.array.brush_names);

			listRaw("icon_brush");
			for (int i = 0; i < this.resources.size(); i++) {
				item = new CustomGridInfo();
				item.resource =  context.getResources().getIdentifier("icon_brush"
						+ (i+1), "drawable", context.getPackageName());

				item.resourceName = brushNames[i];
				item.type = type;
				item.position = i;
				data.add(item);
			}

		}else if(type == WelbeDex.STICKER){
			// Sticker mode turns off nail drawing and gives the upper button the delete image.
			NailArea.DRAW_MODE=false;
			((EditActivity) context).upperImage.setImageResource(R.drawable.delete);
			((EditActivity) context).downImage.setVisibility(View.INVISIBLE);
			if(isFromGroup){
				listRaw("group");
				for (int i = 0; i < this.resources.size(); i++) {
					if(names.get(i).contains("icon")){
						item = new CustomGridInfo();
						item.resource =  context.getResources().getIdentifier(names.get(i)
								, "drawable", context.getPackageName());
						// The text drawable shares the icon's prefix, so group3icon maps to
						// group3text.
						item.stickerResource =  context.getResources().getIdentifier(names.get(i).split("icon")[0]
								+ "text", "drawable", context.getPackageName());
						item.resourceName = names.get(i);
						item.type = type;
						item.position = i;
						data.add(item);
					}
				}

			}else {
				// The prefix is stickergroup followed by the chosen group number, such as
				// stickergroup2.
				listRaw("stickergroup" + Constants.CURRENT_STICKERS_GROUP);
				for (int i = 0; i < this.resources.size(); i++) {
					if (!names.get(i).contains("icon")) {
						item = new CustomGridInfo();
						item.resource = context.getResources().getIdentifier(names.get(i)
								, "drawable", context.getPackageName());

						item.resourceName = names.get(i);
						item.type = type;
						item.position = i;
						data.add(item);
					}
				}
			}


		}else if(type ==WelbeDex.NAIL_POLISH){

			((EditActivity) context).upperImage.setImageResource(R.drawable.undo);
			((EditActivity) context).upperImage.requestLayout();

			((EditActivity) context).downImage.setVisibility(View.VISIBLE);
			((EditActivity) context).downImage.requestLayout();
			for (int i = 0; i < WelbeDex.getInstance().groups.size(); i++) {
				item = new CustomGridInfo();
				item.resource =  context.getResources().getIdentifier("color_holder" , "drawable", context.getPackageName());
				// Color.parseColor needs hexa to be six or eight hex digits and throws
				// IllegalArgumentException otherwise.
				item.color =  Color.parseColor("#" + WelbeDex.getInstance().groups.get(i).hexa);
				item.resourceName = WelbeDex.getInstance().groups.get(i).name;
				item.type = type;
				item.position = i;
				data.add(item);
			}
		}else if(type ==WelbeDex.NAIL_COLORS){

			((EditActivity) context).upperImage.setImageResource(R.drawable.undo);
			((EditActivity) context).upperImage.requestLayout();

			((EditActivity) context).downImage.setVisibility(View.VISIBLE);
			((EditActivity) context).downImage.requestLayout();
			// CURRENT_NAIL_GROUP starts at -1, so a group must be selected before this type is
			// loaded.
			for (int i = 0; i < WelbeDex.getInstance().groups.get(WelbeDex.CURRENT_NAIL_GROUP).colors.size(); i++) {
				item = new CustomGridInfo();
				item.resource =  context.getResources().getIdentifier("color_holder" , "drawable", context.getPackageName());
				item.color =  Color.parseColor("#" + WelbeDex.getInstance().groups.get(
						WelbeDex.CURRENT_NAIL_GROUP).colors.get(i).hexa);
				item.resourceName = WelbeDex.getInstance().groups.get(WelbeDex.CURRENT_NAIL_GROUP).colors.get(i).name;
				item.type = type;
				item.position = i;
				data.add(item);
			}
		}
		return data;
	}
	
	public void listRaw(String searchName){
		// getFields returns fields in no fixed order, so names, resources and the grids built from
		// them follow that order.
		Field[] fields = R.drawable.class.getFields();
		
		// Fresh lists replace the old ones so results from an earlier prefix do not mix in.
		resources = new ArrayList<Integer>();
		names = new ArrayList<String>();
		
		for(Field f : fields){
			if(f.getName().startsWith(searchName)){
				int resourceID =  context.getResources().getIdentifier(f.getName(),
		                "drawable", context.getPackageName());
				names.add(f.getName());
				resources.add(resourceID);
			}
		}
	}
}
