/*
 * Looks up country data in a JSON array bundled as an app asset, where each entry holds keys such
 * as code, name, dial_code, min-digits, zip-type and flag-icon. The static lookups and
 * getDefaultRegionShortCode each read and parse the asset on every call. loadJSONFromAssetsFolder
 * instead turns the whole array into CountryItem objects once. getCountryPhoneMinimumDigit and
 * getCountryPhoneCode then search that preloaded list without touching the asset.
 */
package com.utilities;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
import models.CountryItem;

public class CountryInfoJson 
{	
	
	/**
	 * The boolean picks the mode. When it is true, shortCode is matched against dial_code and
	 * min-digits is returned. When it is false, an entry whose code matches gives its name, and an
	 * entry whose dial_code matches gives its code. The loop never breaks, so the last matching
	 * entry wins.
	 */
	public static String getCountryNameMinimumDigitFromJson(Context context, String shortCode, boolean shortCode_or_dialingCode)
	{
		String json;
		try {
			final InputStream in = context.getAssets().open("countries.json");
			try {
				// The whole asset is read into one buffer sized by available() and decoded as
				// UTF-8.
				int size = in.available();
				byte[] buffer = new byte[size];
				in.read(buffer);
				json = new String(buffer, "UTF-8");
			} finally {
				if (in != null) in.close();
			}
		} catch (IOException e) {
			Timber.e(e);
			// Null here means the asset could not be read, while an empty string below means no
			// entry matched or parsing failed.
			return null;
		}

		String name = "";
		try {
			JSONArray jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo_inside = jsonArray.getJSONObject(i);
				if (shortCode_or_dialingCode) {
					if (jo_inside.optString("dial_code","").equalsIgnoreCase(shortCode)) {
						name = jo_inside.optString("min-digits","");
					}
				} else {
					if (jo_inside.optString("code","").equalsIgnoreCase(shortCode)) {
						name = jo_inside.optString("name","");
					} else if (jo_inside.optString("dial_code","").equalsIgnoreCase(shortCode)) {
						name = jo_inside.optString("code","");
					}
				}
			}
		} catch (JSONException e) {
			// A parse error mid-scan keeps whatever match was found before it.
			Timber.e(e);
		}
		return name;
	}


	/**
	 * Matches code case-insensitively against the preloaded list, with the last match winning and
	 * an empty string when none match. A null code throws NullPointerException.
	 */
	public String getCountryPhoneMinimumDigit(String code, ArrayList<CountryItem> countryList)
	{
		String minimumDigit = "";
		for (int i=0; i<countryList.size();i++) {
			if (code.equalsIgnoreCase(countryList.get(i).getCode())){
				minimumDigit = countryList.get(i).getMinDigits();
			}
		}
		return minimumDigit;
	}


	/**
	 * Same scan as getCountryPhoneMinimumDigit but returns the dial code.
	 */
	public String getCountryPhoneCode(String code, ArrayList<CountryItem> countryList)
	{
		String phoneCode = "";
		for (int i=0; i<countryList.size();i++) {
			if (code.equalsIgnoreCase(countryList.get(i).getCode())){
				phoneCode = countryList.get(i).getDialCode();
			}
		}
		return phoneCode;
	}


	/**
	 * Reads a different asset path from the other lookups. getString throws on an entry missing
	 * code or region_short_code, which ends the scan. The result is null on a read failure, when
	 * nothing matches, or when the scan hits such an entry first.
	 */
	public String getDefaultRegionShortCode(Context context, String shortCode)
	{
		String json;
		try {
			InputStream is = context.getAssets().open("id123-vertical-apps-configfile/countries.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			Timber.e(ex);
			return null;
		}

		String phoneCode = null;
		try {
			JSONArray jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jo_inside = jsonArray.getJSONObject(i);

				// The first case-insensitive match wins and stops the scan.
				if (jo_inside.getString("code").equalsIgnoreCase(shortCode)) {
					phoneCode = jo_inside.getString("region_short_code");
					break;
				}
			}

		} catch (JSONException e) {
			Timber.e(e);
		}
		return phoneCode;
	}


	/**
	 * Returns the first matching entry's dial_code. It returns an empty string if none match or
	 * the parse fails, and null if the asset can't be read.
	 */
	public static String getCountryPhoneShortCode(Context c, String code)
	{
		String json;
		try {
			InputStream is = c.getAssets().open("countries.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			Timber.e(ex);
			return null;
		}

		String phoneCode = "";
		try {
			JSONArray jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jo_inside = jsonArray.getJSONObject(i);

				if (jo_inside.getString("code").equalsIgnoreCase(code)) {
					phoneCode = jo_inside.getString("dial_code");
					break;
				}
			}

		} catch (JSONException e) {
			Timber.e(e);
		}

		return phoneCode;
	}


	/**
	 * Returns the first matching entry's zip-type, with the same empty-string and null results as
	 * getCountryPhoneShortCode.
	 */
	public static String getCountryZipTypeKeyboard(Context c, String code)
	{
		String json;
		try {
			InputStream is = c.getAssets().open("countries.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			Timber.e(ex);
			return null;
		}

		String phoneCode = "";
		try {
			JSONArray jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jo_inside = jsonArray.getJSONObject(i);

				if (jo_inside.getString("code").equalsIgnoreCase(code)) {
					phoneCode = jo_inside.getString("zip-type");
					break;
				}
			}

		} catch (JSONException e) {
			Timber.e(e);
		}

		return phoneCode;
	}
	
	
	/**
	 * Never returns null: a read failure gives an empty list, and a parse failure gives the items
	 * built up to that point.
	 */
	public ArrayList<CountryItem> loadJSONFromAssetsFolder(Context context)
	{
		ArrayList<CountryItem> ListData = new ArrayList<>();
		String json;
		try {
			InputStream is = context.getAssets().open("countries.json");
			try {
				int size = is.available();

				byte[] buffer = new byte[size];

				//noinspection ResultOfMethodCallIgnored
				is.read(buffer);

				json = new String(buffer, "UTF-8");
			} finally {
				if (is != null) is.close();
			}

		} catch (IOException ex) {
			Timber.e(ex);
			return ListData;
		}
		
		try {
			JSONArray jsonArray = new JSONArray(json);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo_inside = jsonArray.getJSONObject(i);

				CountryItem HashValue = new CountryItem();


				// optString with an empty default means a missing key yields an empty field
				// instead of skipping the entry.
				String name = jo_inside.optString("name","");
				HashValue.setName(name);

				String code = jo_inside.optString("code","");
				HashValue.setCode(code);

				String dial_code = jo_inside.optString("dial_code","");
				HashValue.setDialCode(dial_code);

				String flag_icon = jo_inside.optString("flag-icon","");
				HashValue.setFlagIcon(flag_icon);

				String min_digits = jo_inside.optString("min-digits","");
				HashValue.setMinDigits(min_digits);

				String zip_type = jo_inside.optString("zip-type","");
				HashValue.setZipType(zip_type);


				ListData.add(HashValue);
			}
		} catch (JSONException e) {
			Timber.e(e);
		}
		
		return ListData;
	}

}
