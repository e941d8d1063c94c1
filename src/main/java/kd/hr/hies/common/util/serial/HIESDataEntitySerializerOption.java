/*
 * Holds the flags that control what the writers emit and what the binder lets through, plus the
 * binder itself, and createWriter picks the writer class from the index flag. The defaults give
 * plain values without type markers, no complex properties, collections included, no entity state
 * and no index.
 */
package kd.hr.hies.common.util.serial;

import kd.sdk.annotation.SdkPublic;

/**
 * 数据实体序列化/反序列化选项
 */
@SdkPublic
public class HIESDataEntitySerializerOption {

	// 是否对基础数据类型进行输出
	private boolean includeType = false;
	// 是否包含复杂值
	private boolean includeComplexProperty = false;
	// 是否包含集合值
	private boolean includeCollectionProperty = true;
	// 是否包括主键和其它状态信息
	private boolean includeDataEntityState = false;
	// 是否包括集合的索引信息
	private boolean includeIndex = false;
	// 数据实体绑定器
	private HIESIDataEntityBinder dataEntityBinder = new HIESIDataEntityBinder() {
	};

	/**
	 * 是否包含类型信息\n
	 * 如果为false,则同戾属性类型值，不输出，如数字类型输出为纯数字.\n
	 * 为True时包含类型信息,如数字类型输出为：{\"#val\":1,\"#type\":8}\n
	 * 默认不包含类型信息
	 * 
	 * @return true 包含类型信息|false 不包含类型信息
	 */
	public boolean isIncludeType() {
		return includeType;
	}

	/**
	 * 设置输出是否包含类型信息
	 * 
	 * @param includeType
	 *            true 包含类型信息|false 不包含类型信息
	 */
	public void setIncludeType(boolean includeType) {
		this.includeType = includeType;
	}

	/**
	 * 是否输出复杂属性（包括集合）\n
	 * 默认不输出
	 * 
	 * @return true 包含复杂属性|false 不包含复杂属性
	 */
	public boolean isIncludeComplexProperty() {
		return includeComplexProperty;
	}

	/**
	 * 设置是否输出复杂属性（包括集合）
	 * 
	 * @param includeComplexProperty
	 *            true 包含复杂属性|false 不包含复杂属性
	 */
	public void setIncludeComplexProperty(boolean includeComplexProperty) {
		// Only affects properties that are neither locale nor simple, because the default binder
		// accepts those before it looks at this flag.
		this.includeComplexProperty = includeComplexProperty;
	}

	/**
	 * 是否输出数据实体的状态,如主键,修改标识等
	 * 
	 * @return true 输出状态信息|false 不输出
	 */
	public boolean isIncludeDataEntityState() {
		return includeDataEntityState;
	}

	/**
	 * 输出是否包括数据实体的状态,如主键,修改标识等
	 * 
	 * @param includeDataEntityState
	 *            true 输出状态信息|false 不输出
	 */
	public void setIncludeDataEntityState(boolean includeDataEntityState) {
		this.includeDataEntityState = includeDataEntityState;
	}

	/**
	 * 是否输出集合属性，集合内的数据实体各属性
	 * 
	 * @return 集合属性
	 */
	public boolean isIncludeCollectionProperty() {
		return includeCollectionProperty;
	}

	/**
	 * 设置是否输出集合属性，集合内的数据实体各属性
	 * 
	 * @param includeCollectionProperty
	 *            集合属性
	 */
	public void setIncludeCollectionProperty(boolean includeCollectionProperty) {
		// Defaults to true; turning it off drops collection properties in the default binder,
		// though a property that is also complex is already dropped by the complex check when
		// complex properties are off.
		this.includeCollectionProperty = includeCollectionProperty;
	}

	/**
	 * 获取数据实体绑定器
	 * 
	 * @return 数据实体绑定器
	 */
	public HIESIDataEntityBinder getDataEntityBinder() {
		// Defaults to an anonymous binder that has only the interface's default
		// isSerializProperty.
		return dataEntityBinder;
	}

	/**
	 * 设置数据实体绑定器
	 * 
	 * @param dataEntityBinder
	 * 
	 *            数据实体绑定器
	 */
	public void setDataEntityBinder(HIESIDataEntityBinder dataEntityBinder) {
		// Stored as given, with no null check.
		this.dataEntityBinder = dataEntityBinder;
	}

	/**
	 * 是否包括索引信息
	 * 
	 * @return 是否包括索引信息
	 */

	public boolean isIncludeIndex() {
		return includeIndex;
	}

	/**
	 * 设置是否包括索引信息
	 * 
	 * @param includeIndex
	 *            是否包括索引信息
	 */

	public void setIncludeIndex(boolean includeIndex) {
		// Read each time createWriter runs, so changing it later does not change a writer that was
		// already created.
		this.includeIndex = includeIndex;
	}

	/**
	 * 根据配置创建使用的序列化写入器
	 * 
	 * @return 序列化写入器
	 */
	public HIESDataEntitySerializerWriter createWriter() {
		HIESDataEntitySerializerWriter writer;
		if (isIncludeIndex()) // 如果有索引信息，则使用带索引的写入器
		{
			// HIESDataEntitySerializer.serializerToMap casts to this class whenever isIncludeIndex
			// is true, so this branch must stay tied to that flag.
			writer = new HIESDataEntitySerializerWriterWithIndex(this);
		} else {
			writer = new HIESDataEntitySerializerWriter(this);
		}
		return writer;
	}
}
