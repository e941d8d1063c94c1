/*
 * General constants of the module. SpecCharPattern matches each character an Excel sheet name
 * may not contain: \ / ? * [ ] :
 */
package kd.hr.hies.common.constant;

import java.util.regex.Pattern;

public interface HIESConstant {

    Pattern SpecCharPattern = Pattern.compile("[\\\\/?*\\[\\]:]");
}
