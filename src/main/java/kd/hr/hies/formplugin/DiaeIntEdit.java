/*
 * Asks for a termination reason and returns it to the opening view. beforeClick blocks the OK
 * button while "intreason" is empty. click then returns the filled-in reason together with the
 * "oprtype" value the opener passed in, and closes the page.
 */
package kd.hr.hies.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hies.common.HiesCommonRes;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 终止原因填写页面插件：确认后将终止原因和操作类型返回给父页面
 */
@ExcludeFromJacocoGeneratedReport
public class DiaeIntEdit extends HRDataBaseEdit {

	/**
	 * 按钮：确认
	 */
	private static final String BTN_OK = "btnok";
	/**
	 * 操作：确认
	 */
	private static final String BTN_OK_OP = "donothing_update";

	@Override
	public void registerListener(EventObject eventObject) {
		// OK is registered here so that both beforeClick and click receive its events.
		super.registerListener(eventObject);
		// 加载监听事件
		this.addClickListeners(BTN_OK);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 绑定数据前事件
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 绑定数据后事件
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		FormOperate formOperate = (FormOperate) e.getSource();
		switch (formOperate.getOperateKey()) {
		case BTN_OK_OP:
			break;
		default:
			break;
		}

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		FormOperate formOperate = (FormOperate) e.getSource();
		switch (formOperate.getOperateKey()) {
		case BTN_OK_OP:
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		String operateKey = ((Control) evt.getSource()).getKey();
		switch (operateKey) {
		case BTN_OK:
			// Read straight from the model; ObjectUtils.isEmpty treats null and an empty string
			// alike.
			Object intReason = this.getModel().getValue("intreason");
			if (ObjectUtils.isEmpty(intReason)) {
				// Cancelling here stops the event from reaching click, so the parent never gets an
				// empty reason.
				evt.setCancel(true);
				getView().showTipNotification(ResManager.loadKDString("请输入终止原因。",
						HiesCommonRes.DiaeIntEdit_1.resId(),
						"hrmp-hies-common"));
				return;
			}
			break;
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		IFormView view = this.getView();
		switch (key) {
		case BTN_OK:
			// 页面返回参数
			Map<String, Object> returnData = new HashMap<>(2);
			// 获取终止原因返回
			returnData.put("intreason", this.getModel().getValue("intreason"));
			// oprtype is echoed back unchanged from the opener's custom parameter; this page does
			// not read or change it in any other way.
			returnData.put("oprtype", view.getFormShowParameter().getCustomParam("oprtype"));
			view.returnDataToParent(returnData);
			view.close();
			break;
		}
	}
}
