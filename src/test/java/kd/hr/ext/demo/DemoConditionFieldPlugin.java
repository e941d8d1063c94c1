/*
 * A plug-in of another app that extends a hies plug-in; ApiServiceTest asks the plug-in check
 * service to recognise it.
 */
package kd.hr.ext.demo;

import kd.hr.hies.formplugin.ConditionFieldPlugin;

public class DemoConditionFieldPlugin extends ConditionFieldPlugin {
}
