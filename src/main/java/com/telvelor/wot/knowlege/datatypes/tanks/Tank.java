package com.telvelor.wot.knowlege.datatypes.tanks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.datatypes.Camuflage;
import com.telvelor.wot.knowlege.datatypes.TreeElement;
import com.telvelor.wot.knowlege.datatypes.modules.Chassis;
import com.telvelor.wot.knowlege.datatypes.modules.Device;
import com.telvelor.wot.knowlege.datatypes.modules.Engine;
import com.telvelor.wot.knowlege.datatypes.modules.Equip;
import com.telvelor.wot.knowlege.datatypes.modules.Gun;
import com.telvelor.wot.knowlege.datatypes.modules.Radio;
import com.telvelor.wot.knowlege.datatypes.modules.Turret;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.CrewManager;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.CrewPerson;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tank implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public int id;
    public String type;
    public String nation;
    public String short_name;
    public String name;
    public String slug;
    public String image;
    public int level;
    public int price;
    public int expcost;
    public boolean gold;
    public boolean notInShop;
    public boolean have_skin;
    public float hull_armor_back;
    public float hull_armor_side;
    public float hull_armor_front;
    public int hull_health;
    public int hull_weight;
    public int max_speed_back;
    public int max_speed_forvard;
    public boolean noTurret;
    public int fuelTankWeight;
    public int fuelTankMaxHealth;
    public int fuelTankMaxRegenHealth;
    public int topgun_id;
    public int ammoBayMaxHealth;
    public int ammoBayMaxRegenHealth;
    public boolean elite;
    public float camuflagePriceFactor;
    public float repairCost;
    public float fuelTankrepairCost;
    public float ammoBayrepairCost;
    public String tree_matrix_string;
    public String move_matrix_string;
    public Vector<TreeElement[]> modules_tree;
    public Vector<Chassis> chassis = new Vector<Chassis>();
    public Vector<Engine> engines = new Vector<Engine>();
    public Vector<Radio> radios = new Vector<Radio>();
    public Vector<Turret> turrets = new Vector<Turret>();
    public Vector<Gun> uniq_guns = new Vector<Gun>();
    public Vector<Gun> guns = new Vector<Gun>();
    public Vector<String> uniq_guns_slugs = new Vector<String>();
    public Vector<Boolean> uniq_guns_visible = new Vector<Boolean>();
    public Vector<Equip> equips = new Vector<Equip>();
    public Vector<Device> devices = new Vector<Device>();
    public Vector<Camuflage> camuflages = new Vector<Camuflage>();
    
    public String stok_gun_slug;    			// Слаг пушки по умолчанию
    public int stok_gun_num;        			// Позиция пушки по умолчанию
    public String battle_levels = "";  		// Уровни в которых встречается.
    public CrewManager crew;
    public String wiki_url = "";
    public boolean have_history = false;
    
	/**
	 * Loads the whole tank for tank_id from the local database in one synchronous pass. The
	 * database is opened and closed inside the constructor.
	 */
	public Tank (int tank_id, Context context)
    {
	// Устанаавливаем базовые параметры
	id = tank_id;
	
	// Начинаем выборку для базовых значений
	DbProvider mPrv = new DbProvider(context);
 	SQLiteDatabase db = mPrv.getRedableDatabase();
 	Cursor cc;
 	String lang = _ActivityLayout.getLang(context);
 	
 	
    	// Делаем запрос 
 	cc = db.rawQuery("SELECT *, " +
 			"(tank_gamenames_"+lang+" not like '') as `have_names`, " +
 			"(tank_descr_"+lang+" not like '') as `have_descr`, " +
 			"(history_"+lang+" not like '') as `have_history`, " +
 			"(wiki_descr_"+lang+" not like '') as `have_wiki_descr`, " +
 			"(advantages_"+lang+" not like '') as `have_advantages`, " +
 			"(disadvantages_"+lang+" not like '') as `have_disadvantages`" +
 			"FROM tanks WHERE tank_id="+Integer.toString(id),null);
	
 	//Наполняем параметры
 	if (cc.moveToNext())
 	{
 	    this.type = cc.getString(cc.getColumnIndex("tank_type"));
 	    this.nation = cc.getString(cc.getColumnIndex("tank_nation"));
 	    this.short_name = cc.getString(cc.getColumnIndex("tank_shortname_"+lang));
 	    this.name = cc.getString(cc.getColumnIndex("tank_name_"+lang));
 	    this.slug = cc.getString(cc.getColumnIndex("tank_slug"));
 	    // The image path is built from nation and slug, e.g. nation "n" and slug "s" give
 	    // "tanks/big/n-s.png".
 	    this.image = "tanks/big/"+this.nation+"-"+cc.getString(cc.getColumnIndex("tank_slug"))+".png";
 	    this.level = cc.getInt(cc.getColumnIndex("tank_level"));
 	    this.price = cc.getInt(cc.getColumnIndex("tank_price"));
 	    this.expcost = cc.getInt(cc.getColumnIndex("tank_expcost"));
 	    this.gold = (cc.getInt(cc.getColumnIndex("tank_gold"))>0);
 	    this.notInShop = (cc.getInt(cc.getColumnIndex("tank_notInShop"))>0);
 	    this.have_skin = (cc.getInt(cc.getColumnIndex("have_skin"))>0);
 	    // The armour values are read with getInt even though the fields are float.
 	    this.hull_armor_back = cc.getInt(cc.getColumnIndex("tank_hullArmorBack"));
 	    this.hull_armor_side = cc.getInt(cc.getColumnIndex("tank_hullArmorSide"));
 	    this.hull_armor_front = cc.getInt(cc.getColumnIndex("tank_hullArmorFront"));
 	    this.hull_health = cc.getInt(cc.getColumnIndex("tank_hullHealth"));
 	    this.hull_weight = cc.getInt(cc.getColumnIndex("tank_hullWeight"));
 	    this.max_speed_back = cc.getInt(cc.getColumnIndex("tank_maxSpeedBack"));
 	    this.max_speed_forvard = cc.getInt(cc.getColumnIndex("tank_maxSpeedForvard"));
 	    this.noTurret = (cc.getInt(cc.getColumnIndex("noturret"))>0);
 	    this.fuelTankWeight = cc.getInt(cc.getColumnIndex("fuelTank_weight"));
 	    this.fuelTankMaxHealth = cc.getInt(cc.getColumnIndex("fuelTank_maxHealth"));
 	    this.fuelTankMaxRegenHealth = cc.getInt(cc.getColumnIndex("fuelTank_maxRegenHealth"));
 	    this.topgun_id = cc.getInt(cc.getColumnIndex("topgun_id"));
 	    this.ammoBayMaxHealth = cc.getInt(cc.getColumnIndex("ammoBayMaxHealth"));
 	    this.ammoBayMaxRegenHealth = cc.getInt(cc.getColumnIndex("ammoBayMaxRegenHealth"));
 	    this.elite = (cc.getInt(cc.getColumnIndex("elite"))>0);
 	    this.camuflagePriceFactor = cc.getFloat(cc.getColumnIndex("camuflagePriceFactor"));
 	    this.repairCost = cc.getFloat(cc.getColumnIndex("repairCost"));
 	    this.fuelTankrepairCost = cc.getFloat(cc.getColumnIndex("fuelTankrepairCost"));
 	    this.ammoBayrepairCost = cc.getFloat(cc.getColumnIndex("ammoBayrepairCost"));
 	    this.tree_matrix_string = cc.getString(cc.getColumnIndex("tree_matrix"));
 	    this.move_matrix_string = cc.getString(cc.getColumnIndex("move_matrix"));
 	    this.wiki_url = cc.getString(cc.getColumnIndex("wiki_url_"+lang));
 	    // The column is named stok_gun_sug. Its value drives the default-gun search after the
 	    // turrets load.
 	    this.stok_gun_slug = cc.getString(cc.getColumnIndex("stok_gun_sug"));
 	    // have_history comes from the computed column in the query above, not from a stored
 	    // column.
 	    this.have_history = (cc.getInt(cc.getColumnIndex("have_history"))>0);
 	}
 	cc.close();
	
 	// Выборка гусениц
 	String sql = "SELECT tb2.*,tb1.ord FROM chassis_tanks tb1 JOIN chassis tb2 on (tb1.chassis_id = tb2.chassis_id)" +
 			" WHERE tb1.tank_id = "+Integer.toString(id)+" ORDER BY tb2.chassis_level ASC, tb1.ord ASC";
 	cc = db.rawQuery(sql, null);
	 while(cc.moveToNext())
	 {
		 chassis.add(new Chassis(
				 	cc.getInt(cc.getColumnIndex("chassis_id")), 
				 	cc.getString(cc.getColumnIndex("chassis_slug")),
				 	cc.getInt(cc.getColumnIndex("chassis_level")),	
				 	cc.getInt(cc.getColumnIndex("chassis_maxload")),
				 	cc.getInt(cc.getColumnIndex("chassis_maxModuleHealth")),	
				 	cc.getInt(cc.getColumnIndex("chassis_maxModuleRegenHealth")),	
				 	cc.getString(cc.getColumnIndex("chassis_name_"+lang)),	 
				 	(cc.getInt(cc.getColumnIndex("chassis_notInShop"))>0),	
				 	cc.getInt(cc.getColumnIndex("chassis_price")),	
				 	cc.getInt(cc.getColumnIndex("chassis_rotationSpeed")),	
				 	cc.getInt(cc.getColumnIndex("chassis_weight")),	
				 	cc.getFloat(cc.getColumnIndex("repairCost")),	
				 	cc.getInt(cc.getColumnIndex("maxClimbAngle")),	
				 	cc.getFloat(cc.getColumnIndex("vehicleRotationDispersionFactor")),	
				 	cc.getFloat(cc.getColumnIndex("vehicleMovementDispersionFactor")),	
				 	cc.getFloat(cc.getColumnIndex("hardTerra")),	
				 	cc.getFloat(cc.getColumnIndex("mediumTerra")),	
				 	cc.getFloat(cc.getColumnIndex("softTerra"))
				 ));
	 }
	 cc.close();
	 
	
	 // Выборка двигателей
	 sql = "SELECT tb2.*,tb1.ord FROM engine_tanks tb1 JOIN engines tb2 on (tb1.engine_id = tb2.engine_id) WHERE tb1.tank_id = "+
			 Integer.toString(id) + " ORDER BY tb2.engine_level ASC, tb1.ord ASC";
 	cc = db.rawQuery(sql, null);
	 while(cc.moveToNext())
	 {
		 engines.add(new Engine(	cc.getInt(cc.getColumnIndex("engine_id")),
				 					cc.getString(cc.getColumnIndex("engine_slug")),
				 					cc.getString(cc.getColumnIndex("engine_fireStartingChance")),
				 					cc.getInt(cc.getColumnIndex("engine_maxModuleHealth")),
				 					cc.getInt(cc.getColumnIndex("engine_maxModuleRegenHealth")),
				 					cc.getString(cc.getColumnIndex("engine_name_"+lang)),
				 					(cc.getInt(cc.getColumnIndex("engine_notInShop"))>0),
				 					cc.getInt(cc.getColumnIndex("engine_power")),
				 					cc.getInt(cc.getColumnIndex("engine_price")),
				 					cc.getString(cc.getColumnIndex("engine_type")),
				 					cc.getInt(cc.getColumnIndex("engine_weight")),
				 					cc.getInt(cc.getColumnIndex("engine_level")),
				 					cc.getFloat(cc.getColumnIndex("repairCost"))
				 				));
	 }
	 cc.close();
	 
	 // Выборка раций
	 sql = "SELECT tb2.*,tb1.ord FROM radios_tanks tb1 JOIN radios tb2 on (tb1.radio_id = tb2.radio_id) WHERE tb1.tank_id = "+
			 Integer.toString(id) + " ORDER BY tb2.radio_level ASC, tb1.ord ASC";
 	cc = db.rawQuery(sql, null);
	 while(cc.moveToNext())
	 {
		 radios.add(new Radio(	cc.getInt(cc.getColumnIndex("radio_id")),
								cc.getString(cc.getColumnIndex("radio_slug")),
								cc.getInt(cc.getColumnIndex("radio_level")),
								cc.getInt(cc.getColumnIndex("radio_distance")),
								cc.getInt(cc.getColumnIndex("radio_maxModuleHealth")),
								cc.getInt(cc.getColumnIndex("radio_maxModuleRegenHealth")),
								cc.getString(cc.getColumnIndex("radio_name_"+lang)),
								(cc.getInt(cc.getColumnIndex("radio_notInShop"))>0),
								cc.getInt(cc.getColumnIndex("radio_price")),
								cc.getInt(cc.getColumnIndex("radio_weight")),
								cc.getFloat(cc.getColumnIndex("repairCost"))
								));
	 }
	 cc.close();
	 
	 
	 // Выборка таррелей
	 sql = "SELECT tb2.*,tb1.ord FROM turrets_tanks tb1 JOIN turrets tb2 on (tb1.turret_id = tb2.turret_id) WHERE tb1.tank_id = "+
			 Integer.toString(id) + " ORDER BY tb2.turret_level ASC, tb1.ord ASC";
 	cc = db.rawQuery(sql, null);
	 while(cc.moveToNext())
	 {
		 // The turret receives this tank while it is only partly built. The main row, chassis,
		 // engines and radios are set, but unlocks, equipment, devices, camouflages, crew and
		 // modules_tree are not yet.
		 turrets.add(new Turret(context, id,
				 	cc.getInt(cc.getColumnIndex("turret_id")),
				 	cc.getString(cc.getColumnIndex("turret_slug")),
				 	cc.getFloat(cc.getColumnIndex("turret_ArmorBack")),
				 	cc.getFloat(cc.getColumnIndex("turret_ArmorFront")),
				 	cc.getFloat(cc.getColumnIndex("turret_ArmorSide")),
				 	cc.getInt(cc.getColumnIndex("turret_level")),
				 	cc.getInt(cc.getColumnIndex("turret_maxHealth")),
				 	cc.getInt(cc.getColumnIndex("turret_maxSurveyingDeviceModuleHealth")),
				 	cc.getFloat(cc.getColumnIndex("turret_maxSurveyingDeviceRegenHealth")),
				 	cc.getInt(cc.getColumnIndex("turret_maxTurretRotatorModuleHealth")),
				 	cc.getInt(cc.getColumnIndex("turret_maxTurretRotatorModuleRegenHealth")),
				 	cc.getString(cc.getColumnIndex("turret_name_"+lang)),
				 	(cc.getInt(cc.getColumnIndex("turret_notInShop"))>0),
				 	cc.getInt(cc.getColumnIndex("turret_price")),
				 	cc.getInt(cc.getColumnIndex("turret_rotationSpeed")),
				 	cc.getInt(cc.getColumnIndex("turret_vision")),
				 	cc.getInt(cc.getColumnIndex("turret_weight")),
				 	this,
				 	cc.getFloat(cc.getColumnIndex("SurveyingDevicerepairCost")),
				 	cc.getFloat(cc.getColumnIndex("TurretRotatorrepairCost")),
				 	this.type
				 ));
	 }
	 cc.close();

	 //Ищем позицию пушки по умоляанию
	 for(int n = 0; n< turrets.get(0).guns.size(); n++)
	 {
		 if(turrets.get(0).guns.get(n).slug.equals(stok_gun_slug))
		 {
			 stok_gun_num = n;
			 break;
		 }
	 }
	 
	 
	 
	 // Выборка апгрейдов для пушек, двигателей и т.д.
	 sql = "SELECT * FROM unlocks WHERE tank_from_id="+Integer.toString(id);
 	cc = db.rawQuery(sql, null);
	 while(cc.moveToNext())
	 {
		  // This local type shadows the tank's type field. Inside this loop it is the unlock kind,
		  // and this.type is the vehicle type.
		  String type = cc.getString(cc.getColumnIndex("type"));
		  int exp_cost = cc.getInt(cc.getColumnIndex("xp_cost"));
		  int module_id = cc.getInt(cc.getColumnIndex("to_id"));
		  String gun_slug = cc.getString(cc.getColumnIndex("to_gun_slug"));

		 // Для шасси
		  if(type.equals("chassis"))
		  {
			  // There is no break, so every module with a matching id gets the cost. Unlock rows
			  // whose type matches no branch are ignored.
			  for(int k = 0; k < chassis.size(); k++)
			  {
				  if(chassis.get(k).id == module_id)
					  chassis.get(k).expcost = exp_cost;
			  }
		  }
		  

		  // Для двигателя
		  if(type.equals("engine"))
		  {
			  for(int k = 0; k < engines.size(); k++)
			  {
				  if(engines.get(k).id == module_id)
					  engines.get(k).expcost = exp_cost;
			  }
		  }
		  
		  // Для раций
		  if(type.equals("radio"))
		  {
			  for(int k = 0; k < radios.size(); k++)
			  {
				  if(radios.get(k).id == module_id)
					  radios.get(k).expcost = exp_cost;
			  }  
		  }
		  
		  // Для башни
		  if(type.equals("turret"))
		  {
			  for(int k = 0; k < turrets.size(); k++)
			  {
				  if(turrets.get(k).id == module_id)
					  turrets.get(k).expost = exp_cost;
			  }  
		  }
		  
		  //Для пушек
		  if(type.equals("gun"))
		  {
			  // Gun unlocks are matched by slug, not by id, so every entry in uniq_guns with that
			  // slug gets the cost. Nothing in this constructor adds to uniq_guns.
			  for(int k = 0; k < uniq_guns.size(); k++)
			  {
				  if(uniq_guns.get(k).slug.equals(gun_slug))
					  uniq_guns.get(k).expost = exp_cost;
			  }  
		  }
	 }
	 cc.close();
	 
	 
	 
	 
	 
	 // Выборка экипировки
	 sql = "SELECT tb2.* FROM tanks_equipments tb1 join equipments tb2 on (tb1.equip_id=tb2.equip_id)" +
 			" WHERE tb1.tank_id = "+Integer.toString(id)+
 			" ORDER BY equip_gold DESC,equip_name_"+lang+" ASC";
 	cc = db.rawQuery(sql, null);
	 while(cc.moveToNext())
	 {
		 equips.add(new Equip(	cc.getString(cc.getColumnIndex("equip_slug")),
				 		cc.getInt(cc.getColumnIndex("equip_gold"))>0,
				 		cc.getString(cc.getColumnIndex("equip_descr_"+lang)),
				 		cc.getString(cc.getColumnIndex("equip_icon")),
				 		cc.getString(cc.getColumnIndex("equip_name_"+lang)),
				 		cc.getInt(cc.getColumnIndex("equip_price")),
				 		cc.getString(cc.getColumnIndex("equip_shortDescr_"+lang))
		 		));
	 }
	 cc.close();
	 
	 
	 // Выборка тюнигов
	 sql = "SELECT tb2.* FROM tanks_optional_devices tb1 join optional_devices tb2 on (tb1.device_id = tb2.device_id)" +
 			" WHERE tank_id = "+Integer.toString(id)+" ORDER BY device_name_"+lang+" ASC";
 	cc = db.rawQuery(sql, null);
	 while(cc.moveToNext())
	 {
		 devices.add(new Device(cc.getString(cc.getColumnIndex("device_descr_"+lang)),
				 		cc.getString(cc.getColumnIndex("device_icon")),
				 		cc.getInt(cc.getColumnIndex("device_removable"))>0,
				 		cc.getFloat(cc.getColumnIndex("device_vehicleWeightFraction")),
				 		cc.getInt(cc.getColumnIndex("device_weight")),
				 		cc.getString(cc.getColumnIndex("device_name_"+lang)),
				 		cc.getInt(cc.getColumnIndex("device_price")))
		 );
	 }
	 cc.close();

	 
	 // Выборка камуфляжей
	 sql = "SELECT tb2.* FROM camuflages_tanks tb1 join camuflages tb2 on (tb1.camuflage_id = tb2.id)" +
 			" WHERE notInShop=0 AND tb1.tank_id="+Integer.toString(id)+" ORDER BY kind ASC";
 	cc = db.rawQuery(sql, null);
	 while(cc.moveToNext())
	 {
		// nation must already be set from the main row before camouflages are built.
		camuflages.add(new Camuflage(	cc.getFloat(cc.getColumnIndex("invisibilityFactor")),
				cc.getString(cc.getColumnIndex("kind")),
				cc.getString(cc.getColumnIndex("filename")),
				this.nation
				));
	 }
	 cc.close();
	 
	 
	 
	 // Выборка уровней игры
	 sql = "SELECT battle_level FROM battle_levels WHERE tank_id="+Integer.toString(id)+" ORDER BY battle_level ASC";
 	cc = db.rawQuery(sql, null);
	 Vector<String> bat_lvl = new Vector<String>();
	 while(cc.moveToNext())
	 {
		 bat_lvl.add(Integer.toString(cc.getInt(cc.getColumnIndex("battle_level"))));
	 }
	 // battle_levels stays "" when the tank has no battle level rows. Otherwise the levels are
	 // joined in ascending order.
	 if(bat_lvl.size()>0)
		 battle_levels = _ActivityLayout.implode(bat_lvl,", ");
	 cc.close();
	 
	 
	 // Выборка экипажа
	 crew = new CrewManager();
	 // Crew members are added in tb1.id order, which sets their order in the CrewManager.
	 sql = "SELECT " +
	 		"tb1.id as `id`, " +
	 		"tb2.man_name_"+lang+" as `man_name`, " +
	 		"tb2.man_slug as `man_slug` " +
	 		"FROM tank_crew tb1 join tankmen tb2 on (tb1.tankmen_id = tb2.man_id)" +
			" WHERE tb1.tank_id="+Integer.toString(id)+" ORDER BY tb1.id ASC";
 	cc = db.rawQuery(sql, null);
	 while(cc.moveToNext())
	 {
		 CrewPerson a_member = new CrewPerson(
				 			cc.getString(cc.getColumnIndex("man_slug")),
				 			cc.getString(cc.getColumnIndex("man_name")),
				 			context
		 );
		 

		 //Выбираем вспомогательные профессии чела
		 Cursor cc2;
		 // The nested query reads the id of the outer cursor's current row, so it must run before
		 // cc moves on. It reuses sql, which the outer query no longer needs.
		 sql = "SELECT " +
			 		"tb2.man_name_"+lang+" as `man_name`, " +
			 		"tb2.man_slug as `man_slug` " +
			 		"from tank_crew_roles tb1 join tankmen tb2 on (tb1.role_id = tb2.man_id)" +
					" WHERE tb1.tank_tankman_id = "+Integer.toString(cc.getInt(cc.getColumnIndex("id")));
		 cc2 = db.rawQuery(sql, null);
		 while(cc2.moveToNext())
		 {
			 a_member.add_secondary_role(
					 	cc2.getString(cc2.getColumnIndex("man_slug")),
					 	cc2.getString(cc2.getColumnIndex("man_name")),
					 	context
					 
			 );
		 }
		 cc2.close();
		 
		 // The member is added only after all of its secondary roles are attached.
		 crew.addPerson(a_member);
	 }
	 cc.close();
		 
	 
	 
 	// The database is closed before the tree is rebuilt. extract_modules_tree works only on the
 	// JSON strings already copied from the main row.
 	db.close();
 	
 	
	 // Востанавливаем дерево модулей
	 extract_modules_tree();
	 
 	
    	
    }

    
    
    
    
    // Получаем значение обзора для выбраной башни
    public int getVisionValue(int selected_turret)
    {
		 // selected_turret is an index into the level-ordered turrets list. An index outside it
		 // throws.
		 return this.turrets.get(selected_turret).vision; 
    }
    
    
    
    
    // ----------- Дерево модулей
	private void extract_modules_tree()
    {
    	// Востанавливаем дерево модулей
    	modules_tree = new Vector<TreeElement[]>();


    	JSONArray rows, cols;
    	JSONObject obj;
    	
    	// Востанавливаем дерево модулей 
    	try 
    	{
    		rows = new JSONArray(this.tree_matrix_string);
    	
    		for(int n = 0; n < rows.length(); n++)
    		{
    			cols = rows.getJSONArray(n);
    			TreeElement[] tmp = new TreeElement[cols.length()];
    		
    			for(int c = 0; c < cols.length(); c++)
    			{
    				obj = cols.getJSONObject(c);
    				// Blank cells carry only a type, while gun cells also carry gun_slug. Reading
    				// id or expcost from a blank cell would throw.
    				if( obj.getString("type").equals("blank") )
    				{
    					tmp[c] = new TreeElement(obj.getString("type"));
    				}
    				else if( obj.getString("type").equals("gun"))
    						tmp[c] = new TreeElement(obj.getInt("id"),obj.getString("type"),obj.getInt("expcost"), obj.getString("gun_slug"));
    				else tmp[c] = new TreeElement(obj.getInt("id"), obj.getString("type"),obj.getInt("expcost"));

    			}
    			modules_tree.add(tmp);
    		}
    	} catch (JSONException e) {
    		// On a parse error, modules_tree keeps the rows finished so far. A row that fails
    		// partway is never added, because tmp is added only after its inner loop ends.
    		e.printStackTrace();
    	}
    	
    	
    	// Передвигаем дерево модулей
    	try 
    	{
    		// move_matrix must have the same row and column counts as tree_matrix, because each
    		// entry is written into modules_tree at the same [n][c]. Only JSONException is caught,
    		// so an index outside the tree is not handled here.
    		rows = new JSONArray(this.move_matrix_string);
    		for(int n = 0; n < rows.length(); n++)
    		{
    			cols = rows.getJSONArray(n);
    			for(int c = 0; c < cols.length(); c++)
    			{
    				obj = cols.getJSONObject(c);
    				modules_tree.get(n)[c].down = obj.getInt("down");
    				modules_tree.get(n)[c].right = obj.getInt("right");
    			}
    			
    		}
    	} catch (JSONException e){
    		e.printStackTrace();
    	}
    	
    }
}
