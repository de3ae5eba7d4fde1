/*
 * Stores and reads medicine records in the SQLite table table_medicine, using the detail_id column
 * to find existing rows. Each instance gets a writable database from DBHelper in its constructor
 * and keeps it in one field that every method uses. Insert and update build ContentValues from an
 * entity and leave out empty fields. Search and single lookup turn cursor rows back into entities,
 * and each method closes its cursor before returning. A caller can use isContent to choose between
 * insertMedicine and updateMedicine for a given detail_id.
 */
package com.elrivia.yy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elrivia.yy.entity.MedicineInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class MedicineDao {
	/**
	 * Shared by all methods for the object's lifetime; nothing in this class closes it.
	 */
	private SQLiteDatabase db;
	
	public MedicineDao(Context context) {
		// Both constructors obtain the handle the same way, so queries can run as soon as
		// construction returns.
		db = DBHelper.getInstance(context).getWritableDatabase();		
	}
	
	/**
	 * MedicineDao
	 * @param context
	 * @param type 未使用
	 */
	public MedicineDao(Context context, int type) {
		db = DBHelper.getInstance(context).getWritableDatabase();		
	}
	
	/**
	 * 检查 是否存在指定id 的药物
	 */
	public boolean isContent(String id) {
		boolean isHave = false;
		// Selects every row whose detail_id equals the argument; only whether a row exists
		// matters, not its contents.
		Cursor cursor = db.query("table_medicine", new String[]{"*"}, 
				"detail_id = ?", new String[]{id}, null, null, null);
		// The loop only records that at least one row came back; duplicate rows with the same
		// detail_id still give true, and an empty result gives false.
		while (cursor.moveToNext()) {
			isHave =  true;
		}
		cursor.close();
		return isHave;
	}
	
	
	/**
	 * 插入药物
	 */
	public long insertMedicine(MedicineInfoEntity medicineInfo) {

		ContentValues values = new ContentValues();
		
		// TextUtils.isEmpty is true for both null and "", so a column is written only when its
		// value has text; omitted columns are left to whatever the table assigns on insert.
		if(!TextUtils.isEmpty(medicineInfo.getDetailId())){
			values.put("detail_id", medicineInfo.getDetailId());
		}
		if(!TextUtils.isEmpty(medicineInfo.getDrugName())){
			values.put("drug_name", medicineInfo.getDrugName());
		}
		if(!TextUtils.isEmpty(medicineInfo.getSecondName())){
			values.put("second_name", medicineInfo.getSecondName());
		}
		if(!TextUtils.isEmpty(medicineInfo.getFristLeter())){
			values.put("frist_leter", medicineInfo.getFristLeter());
		}
		if(!TextUtils.isEmpty(medicineInfo.getSpell())){
			values.put("spell", medicineInfo.getSpell());
		}
		if(!TextUtils.isEmpty(medicineInfo.getDisableDrug())){
			values.put("disable_drug", medicineInfo.getDisableDrug());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPregnantDisable())){
			values.put("pregnant_disable", medicineInfo.getPregnantDisable());
		}
		if(!TextUtils.isEmpty(medicineInfo.getIsHavePoison())){
			values.put("is_have_poison", medicineInfo.getIsHavePoison());
		}
		if(!TextUtils.isEmpty(medicineInfo.getDecoctMin())){
			values.put("decoct_min", medicineInfo.getDecoctMin());
		} 
		if(!TextUtils.isEmpty(medicineInfo.getDecoctMax())){
			values.put("decoct_max", medicineInfo.getDecoctMax());
		}
		if(!TextUtils.isEmpty(medicineInfo.getDecoctMethod())){
			values.put("decoct_method", medicineInfo.getDecoctMethod());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPillsMin())){
			values.put("pills_min", medicineInfo.getPillsMin());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPillsMax())){
			values.put("pills_max", medicineInfo.getPillsMax());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPillsNum())){
			values.put("pills_num", medicineInfo.getPillsNum());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPillsMethod())){
			values.put("pills_method", medicineInfo.getPillsMethod());
		}
		
		
		// SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
		long value = db.insert("table_medicine", null, values);
		return value;
	}
	
	/**
	 * 更新药物
	 */
	public long updateMedicine(MedicineInfoEntity medicineInfo) {

		ContentValues values = new ContentValues();
		
		// The same filter applies here, but in an update an omitted column keeps its stored value
		// rather than being cleared: an entity with an empty spell leaves the existing spell
		// untouched.
		if(!TextUtils.isEmpty(medicineInfo.getDetailId())){
			values.put("detail_id", medicineInfo.getDetailId());
		}
		if(!TextUtils.isEmpty(medicineInfo.getDrugName())){
			values.put("drug_name", medicineInfo.getDrugName());
		}
		if(!TextUtils.isEmpty(medicineInfo.getSecondName())){
			values.put("second_name", medicineInfo.getSecondName());
		}
		if(!TextUtils.isEmpty(medicineInfo.getFristLeter())){
			values.put("frist_leter", medicineInfo.getFristLeter());
		}
		if(!TextUtils.isEmpty(medicineInfo.getSpell())){
			values.put("spell", medicineInfo.getSpell());
		}
		if(!TextUtils.isEmpty(medicineInfo.getDisableDrug())){
			values.put("disable_drug", medicineInfo.getDisableDrug());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPregnantDisable())){
			values.put("pregnant_disable", medicineInfo.getPregnantDisable());
		}
		if(!TextUtils.isEmpty(medicineInfo.getIsHavePoison())){
			values.put("is_have_poison", medicineInfo.getIsHavePoison());
		}
		if(!TextUtils.isEmpty(medicineInfo.getDecoctMin())){
			values.put("decoct_min", medicineInfo.getDecoctMin());
		} 
		if(!TextUtils.isEmpty(medicineInfo.getDecoctMax())){
			values.put("decoct_max", medicineInfo.getDecoctMax());
		}
		if(!TextUtils.isEmpty(medicineInfo.getDecoctMethod())){
			values.put("decoct_method", medicineInfo.getDecoctMethod());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPillsMin())){
			values.put("pills_min", medicineInfo.getPillsMin());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPillsMax())){
			values.put("pills_max", medicineInfo.getPillsMax());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPillsNum())){
			values.put("pills_num", medicineInfo.getPillsNum());
		}
		if(!TextUtils.isEmpty(medicineInfo.getPillsMethod())){
			values.put("pills_method", medicineInfo.getPillsMethod());
		}
		
		
		// Matches on the entity's own detail_id and returns the number of rows changed, widened to
		// long, so 0 means no row had that id. If every field is empty, values has no entries and
		// SQLiteDatabase.update rejects it with IllegalArgumentException.
		long value = db.update("table_medicine", values, "detail_id = ?",  new String[]{medicineInfo.getDetailId()});
		return value;
	}

	
	/**
	 * 检索所有药物
	 */
	public List<MedicineInfoEntity> searchAllMedicine(String key) {
		List<MedicineInfoEntity> list = new ArrayList<>();
		// Wrapping the key in % makes LIKE match it anywhere in the text: key "gui" becomes
		// "%gui%" and matches "danggui". An empty key gives "%%", which matches every non-null
		// name. A % or _ inside the key also acts as a wildcard.
		String pattern = "%" + key + "%";
		// The ordering is written into the selection text. It takes effect only because the
		// groupBy, having and orderBy arguments are null, so nothing is added after it. Rows come
		// back ascending by medicine_id, and a row matches if either drug_name or spell contains
		// the key.
		Cursor cursor = db.query("table_medicine", new String[]{"*"}, 
				"drug_name like ? or spell like ? order by medicine_id asc", new String[]{pattern, pattern}, null, null, null);
		while (cursor.moveToNext()) {
			// Builds one entity per row. The list is empty, not null, when nothing matches.
			MedicineInfoEntity medicineInfo = new MedicineInfoEntity();
			cursor.getInt(cursor.getColumnIndex("medicine_id"));
			String detail_id = cursor.getString(cursor.getColumnIndex("detail_id"));
			String drug_name = cursor.getString(cursor.getColumnIndex("drug_name"));
			String second_name = cursor.getString(cursor.getColumnIndex("second_name"));
			String frist_leter = cursor.getString(cursor.getColumnIndex("frist_leter"));
			String spell = cursor.getString(cursor.getColumnIndex("spell"));
			String disable_drug = cursor.getString(cursor.getColumnIndex("disable_drug"));
			String pregnant_disable = cursor.getString(cursor.getColumnIndex("pregnant_disable"));
			String is_have_poison = cursor.getString(cursor.getColumnIndex("is_have_poison"));
			String decoct_min = cursor.getString(cursor.getColumnIndex("decoct_min"));
			String decoct_max = cursor.getString(cursor.getColumnIndex("decoct_max"));
			String decoct_method = cursor.getString(cursor.getColumnIndex("decoct_method"));
			String pills_min = cursor.getString(cursor.getColumnIndex("pills_min"));
			String pills_max = cursor.getString(cursor.getColumnIndex("pills_max"));
			String pills_num = cursor.getString(cursor.getColumnIndex("pills_num"));
			String pills_method = cursor.getString(cursor.getColumnIndex("pills_method"));
			
			medicineInfo.setDetailId(detail_id);
			medicineInfo.setDrugName(drug_name);
			medicineInfo.setSecondName(second_name);
			medicineInfo.setFristLeter(frist_leter);
			medicineInfo.setSpell(spell);
			medicineInfo.setDisableDrug(disable_drug);
			medicineInfo.setPregnantDisable(pregnant_disable);
			medicineInfo.setIsHavePoison(is_have_poison);
			
			medicineInfo.setDecoctMin(decoct_min);
			medicineInfo.setDecoctMax(decoct_max);
			medicineInfo.setDecoctMethod(decoct_method);
			
			medicineInfo.setPillsMin(pills_min);
			medicineInfo.setPillsMax(pills_max);
			medicineInfo.setPillsNum(pills_num);
			medicineInfo.setPillsMethod(pills_method);
			
			// Entries keep the cursor order, so the list follows medicine_id.
			list.add(medicineInfo);
		}
		cursor.close();
		return list;
	}

	
	/**
	 * 查找指定药物
	 */
	public MedicineInfoEntity queryTheOneMedicine(String drug_name) {
		// Needs an exact match on drug_name. String.valueOf turns a null argument into the text
		// "null", so a null name looks for a drug literally called "null" instead of failing.
		Cursor cursor = db.query("table_medicine", new String[]{"*"}, 
				"drug_name = ?", new String[]{String.valueOf(drug_name)}, null, null, null);
		// Stays null when no row matches, so callers must check for null before use.
		MedicineInfoEntity medicineInfo = null;
		while (cursor.moveToNext()) {
			// A new entity is made on each row, so when several rows share the name the last row
			// read is the one returned.
			medicineInfo = new MedicineInfoEntity();
			String detail_id = cursor.getString(cursor.getColumnIndex("detail_id"));
			String name = cursor.getString(cursor.getColumnIndex("drug_name"));
			// second_name is not read here, so the returned entity's second name is never set by
			// this method, unlike the entities from searchAllMedicine.
			String frist_leter = cursor.getString(cursor.getColumnIndex("frist_leter"));
			String spell = cursor.getString(cursor.getColumnIndex("spell"));
			String disable_drug = cursor.getString(cursor.getColumnIndex("disable_drug"));
			String pregnant_disable = cursor.getString(cursor.getColumnIndex("pregnant_disable"));
			String is_have_poison = cursor.getString(cursor.getColumnIndex("is_have_poison"));
			String decoct_min = cursor.getString(cursor.getColumnIndex("decoct_min"));
			String decoct_max = cursor.getString(cursor.getColumnIndex("decoct_max"));
			String decoct_method = cursor.getString(cursor.getColumnIndex("decoct_method"));
			String pills_min = cursor.getString(cursor.getColumnIndex("pills_min"));
			String pills_max = cursor.getString(cursor.getColumnIndex("pills_max"));
			String pills_num = cursor.getString(cursor.getColumnIndex("pills_num"));
			String pills_method = cursor.getString(cursor.getColumnIndex("pills_method"));
			
			medicineInfo.setDetailId(detail_id);
			medicineInfo.setDrugName(name);
			medicineInfo.setFristLeter(frist_leter);
			medicineInfo.setSpell(spell);
			medicineInfo.setDisableDrug(disable_drug);
			medicineInfo.setPregnantDisable(pregnant_disable);
			medicineInfo.setIsHavePoison(is_have_poison);
			
			medicineInfo.setDecoctMin(decoct_min);
			medicineInfo.setDecoctMax(decoct_max);
			medicineInfo.setDecoctMethod(decoct_method);
			
			medicineInfo.setPillsMin(pills_min);
			medicineInfo.setPillsMax(pills_max);
			medicineInfo.setPillsNum(pills_num);
			medicineInfo.setPillsMethod(pills_method);
		}
		cursor.close();
		return medicineInfo;
	}
	
	
	
	
}
