/*
 * Loads localized labels and stored option values into the public op_ fields by reflection, and
 * lists the languages from the langs array with display names. Labels come from string resources
 * named by field and selected language, op_*_val fields from shared preferences taken from
 * MainActivity.main, which must exist first.
 */
package com.belmeno;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritetia.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Settings
{

	String[] langs;
	Context ctx;
	SharedPreferences pf;
	public ArrayList<LangDef> langNames;
	public String selectedLang = "en";

	public String op_menu_settings;
	public String op_distance;
	public String op_route_calc;
	public String op_title_activity_main;
	public String op_app_name;

	public String op_search;
	public String op_duration;
	public String op_satelit;
	public Boolean op_satelit_val;
	public String op_screen_on;
	public Boolean op_screen_on_val;
	public String op_metric;
	public Boolean op_metric_val;
	public String op_lang;
	public String op_lang_val;

	public void setSelectedLanguage(String lang)
	{
		// Only the stored choice and selectedLang change; labels already loaded stay in the old
		// language until buildFields runs again.
		this.selectedLang = lang;
		this.pf.edit().putString("sellan", lang).commit();
		this.pf.getString("sellan", "");
	}

	/**
	 * Constructor, builds list of languages
	 */
	public Settings(Context ctx) throws IllegalArgumentException, IllegalAccessException
	{
		this.ctx = ctx;

		this.langNames = new ArrayList<LangDef>();
		this.langs = ctx.getResources().getStringArray(R.array.langs);
		this.pf = MainActivity.main.pf;

		this.selectedLang = pf.getString("sellan", "en");
		for (int i = 0; i < langs.length; i++)
		{
			// Each display name comes from resource langname_<code>, named with that language's
			// own code rather than the selected one.
			langNames.add(new LangDef(langs[i], getPref("langname_", langs[i])));
		}
		buildFields();
	}

	/**
	 * Load preferences into local members
	 * 
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public void buildFields() throws IllegalArgumentException, IllegalAccessException
	{
		Field[] flds = this.getClass().getDeclaredFields();

		for (Field fld : flds)
		{
			String name = fld.getName();
			String type = fld.getType().getName();

			// A modifiers value of exactly 1 means public with no other modifier, so static or
			// final fields are skipped, as are public fields without op_ in their name, like
			// langNames.
			if (fld.getModifiers() == 1 && name.indexOf("op_") != -1)
			{

				// Example: op_distance with selectedLang "fr" loads resource distance_fr, while
				// op_metric_val loads the stored boolean, true when absent; only fields typed
				// String or java.lang.Boolean are filled.
				if (name.indexOf("_val") > 0)
				{
					if (type.indexOf("String") > -1)
					{
						fld.set(this, this.pf.getString(name, ""));
					}
					else if (type.indexOf("Boolean") > -1)
					{
						fld.set(this, this.pf.getBoolean(name, true));
					}
				}
				else
				{
					fld.set(this, getPref(name.replace("op_", "") + "_", ""));
				}

			}
		}
	}

	private String getPref(String prefix, String lang)
	{
		// An empty lang means the selected language; a missing resource gives id 0, and getString
		// then throws Resources.NotFoundException.
		prefix = prefix + (lang.equals("") ? this.selectedLang : lang);
		int resid = ctx.getResources().getIdentifier(prefix, "string", ctx.getPackageName());
		return ctx.getResources().getString(resid);
	}

	/**
	 * Keys are the full field names that buildFields reads back. A null Boolean throws on
	 * unboxing.
	 */
	public void save() throws IllegalArgumentException, IllegalAccessException
	{

		SharedPreferences.Editor edit = pf.edit();
		edit.putBoolean("op_metric_val", op_metric_val);
		edit.putString("op_lang_val", op_lang_val);
		edit.putBoolean("op_screen_on_val", op_screen_on_val);
		edit.putBoolean("op_satelit_val", op_satelit_val);
		edit.commit();

	}

	public class LangDef
	{
		public String name;
		public String fullName;

		public LangDef(String n, String fn)
		{
			this.name = n;
			this.fullName = fn;
		}

		public String toString()
		{
			return this.fullName;
		}
	}
}
