/*
 * Decides for each property whether a writer serializes it, using the option's complex and
 * collection flags.
 */
package kd.hr.hies.common.util.serial;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.sdk.annotation.SdkPublic;

/**
 * 数据实体绑定器
 */
@SdkPublic
public interface HIESIDataEntityBinder {
	/**
	 * 判定属性是否需要进行序列化
	 * 
	 * @param prop   要检测的目标属性
	 * @param option 序列化选项
	 * @return true 序列化 | false 不序列化
	 */
	default boolean isSerializProperty(IDataEntityProperty prop, HIESDataEntitySerializerOption option) {
		// Locale and simple properties are always kept, and they are checked before any option
		// flag.
		if (prop instanceof ILocaleProperty)
			return true;

		if (prop instanceof ISimpleProperty)
			return true;

		// Complex is tested before collection; with the defaults, a complex property is dropped
		// while a collection property that is not complex is kept.
		if (!option.isIncludeComplexProperty() && (prop instanceof IComplexProperty))
			return false;

		if (!option.isIncludeCollectionProperty() && (prop instanceof ICollectionProperty))
			return false;

		return true;
	}

}
