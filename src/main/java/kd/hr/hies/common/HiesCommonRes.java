/*
 * Resource ids of the module's user-facing texts. Each constant is one id, passed to
 * ResManager.loadKDString together with the default text; the id is the constant's name.
 */
package kd.hr.hies.common;

public enum HiesCommonRes {

	TemplateExportAttrUtil_0,
	TemplateExportAttrUtil_1,
	TemplateExportAttrUtil_2,
	TemplateExportAttrUtil_3,
	TemplateExportAttrUtil_4,
	TemplateExportAttrUtil_5,
	TemplateExportAttrUtil_6,
	TemplateFormCommonUtil_0,
	HIESUtil_0,
	HIESUtil_1,
	HIESUtil_2,
	HIESUtil_3,
	HIESUtil_4,
	HIESUtil_5,
	HIESUtil_6,
	HIESUtil_7,
	HIESUtil_8,
	HIESUtil_9,
	HIESUtil_10,
	BaseDataFieldListPlugin_0,
	GenerateHRImptButtonAnalysisReporterPlugin_0,
	GenerateHRImptButtonAnalysisReporterPlugin_1,
	GenerateHRImptButtonAnalysisReporterPlugin_2,
	GenerateHRImptButtonAnalysisReporterPlugin_3,
	GenerateHRImptButtonAnalysisReporterPlugin_4,
	GenerateHRImptButtonAnalysisReporterPlugin_5,
	GenerateHRImptButtonAnalysisReporterPlugin_6,
	GenerateHRImptButtonAnalysisReporterPlugin_7,
	TaskInfoListPlugin_7,
	TaskInfoListPlugin_8,
	TaskInfoListPlugin_9,
	TaskInfoListPlugin_10,
	TaskInfoListPlugin_11,
	DiaeIntEdit_1;

	public String resId() {
		return name();
	}
}
