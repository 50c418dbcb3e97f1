/*
 * Evaluates a one-argument arc sine formula: the argument is parsed as a number and the result of
 * Math.asin is returned as text.
 */
package MiraRio;

public class AsinFunction
  extends FunctionBase
  implements Formula
{
  public AsinFunction() {}
  
  public String evaluate(String[] arguments)
    throws DataSourceException
  {
    if (arguments.length != 1) {
      throw FormulaErrors.create("ASIN", "You must set one parameter.", new Object[0]);
    }
    double[] value = new double[1];
    if (!NumberArgs.tryParse(arguments[0], value)) {
      NumberArgs.invalidArgument("ASIN", arguments[0]);
    }
    // Inputs outside -1..1 give NaN, which is returned as "NaN"; "1" gives "1.5707963267948966".
    return "" + Math.asin(value[0]);
  }
}
