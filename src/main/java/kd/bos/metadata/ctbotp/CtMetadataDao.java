/*
 * Builds the deployment files for one conversion rule. The first file wraps the design row and is
 * named from the source entity, target entity and id, with a .ctcr suffix. One further .ctcrx file
 * follows for each translation row. Translation rows come from getLocale, which builds a SELECT
 * from the entity type's table alias and column aliases and maps each row back into a new
 * instance.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployMetadata;

/**
 * 数据访问
 *
 * 
 */
public class CtMetadataDao {

	/**
	 * 获取一个转换规则的所有文件 第一个文件是转换规则模型，其他是转换规则翻译信息,理论上是有序的
	 * 
	 * @param id
	 *            id
	 */
	public static List<DeployFile> getCtConvertRuleDeployFile(String id) {
		List<DeployFile> files = new ArrayList<DeployFile>(10);
		// step1 读取原始数据
		DesignCtConvertRuleMeta designMeta = (DesignCtConvertRuleMeta) BusinessDataReader.read(id,
				OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class), false);
		// step2 构造第一个部署文件
		DeployMetadata deploy = new DeployMetadata();
		deploy.getDesignMetas().add(designMeta);
		// Example: source "a", target "b" and id "123" give "a_b_123.ctcr", and a translation with
		// locale "zh_CN" gives "a_b_123.zh_CN.ctcrx".
		String fileName = String.format("%s_%s_%s", designMeta.getSourceEntityNumber(),
				designMeta.getTargetEntityNumber(), id);
		deploy.setId(id);
		files.add(deploy.toDeployFile(fileName + ".ctcr"));
		// step3 读取其他多语言翻译文件
		List<Object> designFormMetaLs = getLocale(OrmUtils.getDataEntityType(DesignCtConvertRuleMetaL.class), id);
		for (Object fm : designFormMetaLs) {
			DesignMetaL fmL = (DesignMetaL) fm;

			// A fresh DeployMetadata per translation keeps each file to a single design object
			// instead of accumulating earlier ones.
			deploy = new DeployMetadata();
			deploy.setId(id);
			deploy.getDesignMetas().add(fmL);
			files.add(deploy.toDeployFile(fileName + "." + fmL.getLocaleId() + ".ctcrx"));
		}
		return files;
	}

	/**
	 * 获取多语言表所有版本的数据
	 * 
	 * @param designerMetaType
	 *            设计器元对象类型
	 * @return 多语言列表
	 */
	private static List<Object> getLocale(IDataEntityType designerMetaType, String id) {
		// The table name comes from the type's alias, and the columns are the aliases of its
		// simple properties, skipping blank ones.
		String tableName = designerMetaType.getAlias();
		List<String> fieldNames = new ArrayList<String>(10);
		for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true)) {
			String fieldName = property.getAlias();
			if (StringUtils.isNotBlank(fieldName)) {
				fieldNames.add(fieldName);
			}
		}
		String sql = String.format("select %s from %s where FId=? ", StringUtils.join(fieldNames.toArray(), ","),
				tableName);

		SqlParameter[] params = new SqlParameter[1];
		// The id parameter follows the primary key's column type. A BIGINT key parses the id with
		// Long.valueOf, which throws NumberFormatException for non-numeric ids; no key or any
		// other type binds the id as VARCHAR.
		if (designerMetaType.getPrimaryKey() != null && designerMetaType.getPrimaryKey().getDbType() == Types.BIGINT) {
			params[0] = new SqlParameter(":FId", Types.BIGINT, Long.valueOf(id));
		}
		else {
			params[0] = new SqlParameter(":FId", Types.VARCHAR, id);
		}
		ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
			@Override
			public List<Object> handle(ResultSet rs) throws Exception {
				List<Object> objs = new ArrayList<Object>(10);
				while (rs.next()) {
					Object obj = designerMetaType.createInstance();
					for (ISimpleProperty property : designerMetaType.getProperties().getSimpleProperties(true)) {
						// String and primitive long properties use typed getters; getLong yields 0
						// for a NULL column. Every other type is set from getObject unchanged.
						if (property.getPropertyType() == String.class) {
							property.setValue(obj, rs.getString(property.getAlias()));
						}
						else if (property.getPropertyType() == long.class) {
							property.setValue(obj, rs.getLong(property.getAlias()));
						}
						else {
							property.setValue(obj, rs.getObject(property.getAlias()));
						}
					}
					objs.add(obj);
				}
				return objs;
			}
		};
		// Runs on the route named by the entity type's DB route key, not on DBRoute.base as the
		// writer does.
		return DB.query(new DBRoute(designerMetaType.getDBRouteKey()), sql, params, action);
	}

}
