// Stand-in for the host platform: base of HR bill/base-data edit plug-ins (the form plug-in events as they are).
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
