/*
 * Serves parameter operations on the parameter set stored with a simulation object. Most methods
 * load the set with ParameterUtil.getParameterData, change parameters in memory, and write the
 * whole set back with ParameterUtil.setParameterData. Expressions are evaluated and assigned
 * through ExpressionUtil, and plmobject parameters are bound to other objects through
 * SimulationActivity or SIMULATIONS connections. The JSON-driven methods compare a caller's
 * cestamp with the object's current one before writing and return the new stamp afterwards, so a
 * caller must send the stamp from its latest read. The mapping methods edit the DataFlows element
 * inside the object's Definition attribute XML directly.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.util.StringList;
import matrix.util.StringResource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Server-side utility for parameter operations: evaluating expressions,
 * updating values, exporting/importing parameters, manipulating parameter
 * definitions (create/modify/delete), and maintaining DataFlow mappings
 * between parameters
 */
public class ParameterWUtil implements SimulationConstants
{
  /**
   * Evaluate a parameter expression in the context of a simulation object
   * 
   * @param context
   * @param objectId
   * @param expression
   * @return
   * @throws Exception
   */
  public String evaluateParameter (Context context, String objectId, String expression)
  throws Exception
  {
    String result = "";

    // Both inputs are checked before any expression work; each failure throws
    // IllegalArgumentException with a message looked up through SimulationUtil.getI18NString.
    if (objectId == null || objectId.length () == 0)
    {
      String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Evaluate.NoObject");
      throw new IllegalArgumentException (msg);
    }
    if (expression == null || expression.length () == 0)
    {
      String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Evaluate.NoParam");
      throw new IllegalArgumentException (msg);
    }
    // A bare parameter name is wrapped so it is evaluated as a reference. For example "length"
    // becomes "${length}", while "2*${length}" already contains "${" and is passed through
    // unchanged.
    if (expression.indexOf ("${") < 0)
    {
      expression = "${" + expression + "}";
    }

    // The string from ExpressionUtil.evaluate is returned as it comes, with no type validation
    // here.
    result = ExpressionUtil.evaluate (context, objectId, expression, null, null, true);

    return result;
  } // evaluateParameter

  /**
   * Update parameters
   * 
   * @param context
   * @param objectId
   * @param paramMapList
   * @return
   * @throws Exception
   */
  @SuppressWarnings ({ "rawtypes", "unchecked" })
  public String updateParameter (Context context, String objectId, List<HashMap> paramMapList)
  throws Exception
  {
    Boolean dirty = false;
    // A missing object id fails at once. An empty or null list returns the OK result without
    // loading the parameters, saving them or flagging the object out of date.
    if (objectId == null || objectId.length () == 0)
    {
      String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.NoObject");
      throw new IllegalArgumentException (msg);
    }
    if (paramMapList == null || paramMapList.isEmpty ())
    {
      return "<Result>OK</Result>";
    }

    // The whole parameter set is loaded once. Each entry of paramMapList changes this in-memory
    // copy, and the copy is written back once after the loop or in the catch block below.
    ParameterDataAdapter pda = ParameterUtil.getParameterData (context, objectId);

    if (pda == null)
    {
      String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.NoParamExists");
      throw new IllegalArgumentException (msg);
    }

    try
    {
      // Each entry is a raw map read by its "name" and "value" keys; a null value is handled as
      // the empty string from here on.
      for (Iterator iter = paramMapList.iterator (); iter.hasNext ();)
      {
        HashMap paramMap = (HashMap) iter.next ();
        String pName = (String) paramMap.get ("name");
        String pValue = (String) paramMap.get ("value");
        if (pValue == null)
        {
          pValue = "";
        }

        // An unknown name aborts the batch with the InvalidParam message. Because of the catch
        // below, values already applied for earlier entries are still saved before the exception
        // reaches the caller.
        ParameterAdapter pa = pda.getParameterByName (pName);
        if (pa == null)
        {
          String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.InvalidParam", "P1", pName);
          msg = StringResource.format (msg, "P1", pName);
          throw new IllegalArgumentException (msg);
        }

        // The value before this call is kept only for the timestamp rule below.
        String initialValue = pa.getValue ();

        // don't overwrite existing expression if blank value passed in
        String pExpression = pa.getExpression ();
        if (pExpression == null)
        {
          pExpression = "";
        }
        // A parameter driven by an expression keeps both its expression and its value when the
        // request sends an empty value; the entry is skipped entirely.
        if (pExpression.length () > 0 && pValue.length () == 0)
          continue;

        // skip a zero value for a timestamp that has no value yet
        String dataType = pa.getType ();

        // A parameter with no type is validated as "string".
        if (dataType == null || dataType.isEmpty ())
        {
          dataType = "string";
        }
        if ("timestamp".equalsIgnoreCase (dataType))
        {
          // Example: a timestamp parameter whose current value is empty, sent the value "0", is
          // skipped, so it stays unset instead of becoming zero.
          if ((initialValue == null || initialValue.length () == 0) && pValue.equals ("0"))
          {
            continue;
          }
        }

        // For an expression-driven parameter with a non-empty value, the value is first checked
        // against the type and then pushed back through the expression with
        // ExpressionUtil.assignValue. Either a failed check or a false return raises
        // InvalidImportAssgnment before the parameter itself is changed.
        if (pExpression.length () > 0 && pValue.length () > 0)
        {

          boolean ignoreError = false;
          try
          {
            // the value must be valid before it is assigned through the expression
            ParameterUtil.validateValue (context, dataType, pValue, pName);
          } catch (Exception e)
          {
            ignoreError = true;
          }

          // A failed validation short-circuits the condition, so assignValue is not attempted in
          // that case.
          if (ignoreError || !ExpressionUtil.assignValue (context, objectId, pExpression, pValue))
          {
            String msg = SimulationUtil.getI18NString (context, "Error.Parameter.InvalidImportAssgnment");
            msg = StringResource.format (msg, "P1", pName);
            throw new IllegalArgumentException (msg);
          }
        }

        // validate and evaluate value
        String evalValue = pValue;
        // Plain values are validated and normalized by validateValue. Values that contain "${" are
        // evaluated first, and only a non-empty result is validated. evalValue is what is checked
        // against the choices below.
        try
        {
          if (pValue.indexOf ("${") == -1)
          {
            evalValue = ParameterUtil.validateValue (context, dataType, pValue, pName);
          }
          else
          {
            evalValue = ExpressionUtil.evaluate (context, objectId, pValue);
            if (evalValue != null && evalValue.length () > 0)
            {
              ParameterUtil.validateValue (context, dataType, evalValue, pName);
            }
          }
        } catch (Exception e)
        {
          // Any failure on either path, from validation or from evaluation, becomes the single
          // BadParamValue message that names the raw value and the parameter.
          String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.BadParamValue", "P1", pValue, "P2", pName);
          msg = StringResource.format (msg, "P1", pValue);
          msg = StringResource.format (msg, "P2", pName);
          throw new IllegalArgumentException (msg);
        }

        // Choices are kept as one newline-separated string. For "real" each choice is normalized
        // with Double.valueOf and String.valueOf, so a choice written "5" is compared as "5.0". A
        // choice that is not a number throws NumberFormatException, which ends the batch through
        // the outer catch.
        String choices = pa.getChoices ();
        if (choices != null && choices.length () > 0)
        {
          // verify static value is in choices
          String aChoices[] = choices.split ("\n");
          StringList sl = new StringList ();
          if (dataType.equalsIgnoreCase ("real"))
          { // handle choices without decimal
            for (String c : aChoices)
            {
              double d = Double.valueOf (c);
              c = String.valueOf (d);
              sl.add (c);
            }
          }
          else
          {
            sl = new StringList (aChoices);
          }
          // The match is an exact string comparison against the evaluated value, not against the
          // raw input.
          if (!sl.contains (evalValue))
          {
            String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.BadParamValue", "P1", pValue, "P2", pName);
            msg = StringResource.format (msg, "P1", pValue);
            msg = StringResource.format (msg, "P2", pName);
            throw new IllegalArgumentException (msg);
          }
        }

        // The raw request value is stored, so an expression text stays an expression rather than
        // being replaced by its result.
        pa.setValue (pValue);
        dirty = true;
      }
    } catch (Exception e)
    {
      // On any failure the partly updated set is still written before the exception is rethrown,
      // so entries processed before the failing one keep their new values.
      ParameterUtil.setParameterData (context, objectId, pda);
      throw e;
    }

    // The object is flagged out of date through ImpactUtil.setObjectOutOfDate only on the success
    // path, after the save.
    ParameterUtil.setParameterData (context, objectId, pda);

    ImpactUtil.setObjectOutOfDate (context, objectId);

    return "<Result>OK</Result>";
  } // updateParameter

  /**
   * Get the parameters in XML format for execution
   * 
   * @param context
   * @param objectId
   * @return
   * @throws Exception
   */
  public String exportParametersForExecution (Context context, String objectId)
  throws Exception
  {
    // The check reuses the Update message key for a missing object.
    if (objectId == null || objectId.length () == 0)
    {
      String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.NoObject");
      throw new IllegalArgumentException (msg);
    }
    // The work is delegated to SimulationActivity.getParametersForExecution, and the XML it
    // returns is passed straight back.
    SimulationActivity simulation = new SimulationActivity (objectId);
    String result = simulation.getParametersForExecution (context);
    return result;
  } // exportParametersForExecution

  /**
   * Import parameters from the given file content
   * 
   * @param context
   * @param objectId
   * @param input
   * @param importType
   * @param fileName
   * @return
   * @throws Exception
   */
  public String importParameters (Context context, String objectId, InputStream input, String importType, String fileName)
  throws Exception
  {
    // The stream is decoded with the platform default charset because no charset is given. Each
    // line is re-terminated with "\n", so CRLF endings become LF and a final newline is added even
    // when the input has none.
    BufferedReader br = new BufferedReader (new InputStreamReader (input));
    StringBuilder sb = new StringBuilder ();
    String line = "";
    while ((line = br.readLine ()) != null)
    {
      sb.append (line).append ("\n");
    }
    String fileText = sb.toString ();
    // objectId, importType and fileName go unchecked to ParameterUtil.importParameterFromFile,
    // which parses the text and produces the result string.
    String result = ParameterUtil.importParameterFromFile (context, fileText, objectId, importType, fileName);
    return result;
  } // importParameters

  /**
   * Import parameters from an execution result file
   * 
   * @param context
   * @param objectId
   * @param input
   * @param importType
   * @return
   * @throws Exception
   */
  public String importParametersFromExecution (Context context, String objectId, InputStream input, String importType)
  throws Exception
  {
    // The object id is checked before the stream is read, so nothing is consumed when it is
    // missing.
    if (objectId == null || objectId.length () == 0)
    {
      String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.NoObject");
      throw new IllegalArgumentException (msg);
    }

    SimulationActivity simulation = new SimulationActivity (objectId);
    // The text is read the same way as in importParameters: default charset, with every line
    // ending in "\n".
    BufferedReader br = new BufferedReader (new InputStreamReader (input));
    StringBuilder sb = new StringBuilder ();
    String line = "";
    while ((line = br.readLine ()) != null)
    {
      sb.append (line).append ("\n");
    }
    String fileText = sb.toString ();

    // Parsing the execution output and applying the values are both left to
    // SimulationActivity.importParametersFromExecution.
    String result = simulation.importParametersFromExecution (context, fileText, importType);
    return result;
  } // importParametersFromExecution

  /**
   * Update parameters.
   * 
   * @param context
   * @param objectId
   * @param obj
   * @return
   * @throws Exception
   */
  @SuppressWarnings ({ "rawtypes", "unchecked" })
  public String updateParameterService (Context context, String objectId,
      ParameterWS obj)
  throws Exception
  {
    // The list is read from the request before the id check. Its elements are ParameterWS.Variable
    // objects, not maps, and their values can be rewritten in place for the XML response.
    List paramMapList = obj.getParamMapList ();
    Boolean dirty = false;
    if (objectId == null || objectId.length () == 0)
    {
      String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.NoObject");
      throw new IllegalArgumentException (msg);
    }
    // An empty request returns the fixed OK XML, while the success path below returns the
    // serialized request instead.
    if (paramMapList == null || paramMapList.isEmpty ())
    {
      return "<Result>OK</Result>";
    }

    ParameterDataAdapter pda = ParameterUtil.getParameterData (context, objectId);

    if (pda == null)
    {
      String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.NoParamExists");
      throw new IllegalArgumentException (msg);
    }

    try
    {
      // Each variable is routed by its type and then by its structure. getType and getStructure
      // are dereferenced directly, so each variable must carry a type, and a structure unless its
      // type is "file" or "plmobject".
      for (Iterator iter0 = paramMapList.iterator (); iter0.hasNext ();)
      {
        ParameterWS.Variable variable = (ParameterWS.Variable) iter0.next ();
        if (variable.getType ().equalsIgnoreCase ("file"))
        {
          continue;
        }
        // A plmobject variable is relinked to a target object instead of being validated as a
        // value. The request variable's values are then rewritten with the link text that the
        // response returns.
        if (variable.getType ().equalsIgnoreCase ("plmobject"))
        {
          SimulationActivity simulationActivity = new SimulationActivity (objectId);
          String pName = variable.getName ();
          // The name must match an existing parameter; pa1 is used without a null check on this
          // path.
          ParameterAdapter pa1 = pda.getParameterByName (pName);
          String initialValue = pa1.getValue ();
          List pValueList1 = variable.getValue ();

          String connectedThingId = "";
          // A connection string is taken only from a variable with exactly one value. With zero or
          // several values connectedThingId stays empty and the variable is left unchanged.
          if (pValueList1.size () == 1)
          {
            Iterator iter1 = pValueList1.iterator ();
            while (iter1.hasNext ())
            {
              ParameterWS.Variable.Value pval = (ParameterWS.Variable.Value) iter1.next ();
              connectedThingId = pval.getValue ();
            }
          }
          if (connectedThingId != null && connectedThingId.length () > 0)
          {
            // The value has the form simDataId|linkName, optionally followed by |linkId. "A|B"
            // looks the target id up with getToObjectId, and "A|B|C" uses C directly. A value
            // without any "|" has a single part, so reading splitString[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] splitString = connectedThingId.split ("\\|");
            String simDataId = splitString[0];
            String thingLinkName = splitString[1];
            String thingLinkId = "";
            if (splitString.length > 2)
            {
              thingLinkId = splitString[2];
            }
            if (thingLinkId == null || thingLinkId.isEmpty ())
            {
              thingLinkId = ParameterUtil.getToObjectId (context, simDataId, thingLinkName);
            }
            // updObjParamWithSameLinkId receives the current value and the target id. The link id
            // it returns is stored only when the parameter had no value yet; an existing value is
            // kept.
            String objectLinkId = simulationActivity.updObjParamWithSameLinkId (context, initialValue, thingLinkId);

            if (initialValue == null || initialValue.isEmpty ())
            {
              pa1.setValue (objectLinkId);
            }
            DomainObject dobj = new DomainObject (thingLinkId);
            // The target's physicalid and its V2 id from SlmUtil.getV2ID go into the text sent
            // back to the caller.
            String pid = dobj.getInfo (context, "physicalid");
            String objectLinkName = SlmUtil.getV2ID (context, thingLinkId);
            // The link text has four "|"-separated parts: the activity's physicalid, the link id,
            // the target physicalid and the target's V2 id. It is written into every value of the
            // variable, so obj.toXml returns it.
            String pidText = simulationActivity.getInfo (context, "physicalid") + "|" + objectLinkId + "|" + pid + "|" + objectLinkName;

            for (Iterator iter2 = variable.getValue ().iterator (); iter2.hasNext ();)
            {
              ParameterWS.Variable.Value pval = (ParameterWS.Variable.Value) iter2.next ();
              pval.setValue (pidText);
            }
          }

          // A plmobject variable never reaches the scalar or array handling below.
          continue;

        }
        // The structure is compared case-insensitively; a structure other than Scalar or Array
        // falls through and changes nothing.
        String structureType = variable.getStructure ();
        if (structureType.equalsIgnoreCase ("Scalar"))
        {
          String pName = variable.getName ();
          String pValue = "";
          ParameterAdapter pa1 = pda.getParameterByName (pName);
          List pValueList1 = variable.getValue ();
          // Limits are trimmed, split on newlines and stripped of all whitespace, so " 1 \n 2 "
          // becomes the choices "1" and "2". They are stored before the value is checked, so the
          // new value is compared against the new choices. pa1 is used here before its null check,
          // so an unknown name with limits fails with NullPointerException.
          String limits = variable.getLimits ();
          if (limits != null && !"".equals (limits))
          {
            limits = limits.trim ();
            StringList choicesList2 = new StringList ();
            String[] limita = limits.split ("\\n");
            for (String limit : limita)
            {
              String value = limit.replaceAll ("\\s", "");
              choicesList2.add (value);
            }
            pa1.setChoices (choicesList2);
          }
          // As in the plmobject branch, only a single-value variable supplies a value; otherwise
          // pValue stays empty.
          if (pValueList1.size () == 1)
          {
            Iterator iter1 = pValueList1.iterator ();
            while (iter1.hasNext ())
            {
              ParameterWS.Variable.Value pval = (ParameterWS.Variable.Value) iter1.next ();
              pValue = pval.getValue ();
            }
          }
          // An unknown name ends the request with InvalidParam, and the catch below still saves
          // changes made so far.
          if (pa1 == null)
          {
            String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.InvalidParam", "P1", pName);
            msg = StringResource.format (msg, "P1", pName);
            throw new IllegalArgumentException (msg);
          }

          String initialValue = pa1.getValue ();

          // don't overwrite existing expression if blank value passed in
          String pExpression = pa1.getExpression ();
          if (pExpression == null)
          {
            pExpression = "";
          }
          // From here the rules match updateParameter: an expression parameter sent an empty value
          // is skipped.
          if (pExpression.length () > 0 && pValue.length () == 0)
            continue;

          // skip a zero value for a timestamp that has no value yet
          String dataType = pa1.getType ();

          if (dataType == null || dataType.isEmpty ())
          {
            dataType = "string";
          }
          // As in updateParameter, an unset timestamp sent "0" stays unset.
          if ("timestamp".equalsIgnoreCase (dataType))
          {
            if ((initialValue == null || initialValue.length () == 0) && pValue.equals ("0"))
            {
              continue;
            }
          }

          // The value is validated and assigned back through the expression. A failed check or a
          // false return from assignValue stops the request with InvalidImportAssgnment.
          if (pExpression.length () > 0 && pValue.length () > 0)
          {

            boolean ignoreError = false;
            try
            {
              // the value must be valid before it is assigned through the
              // expression
              ParameterUtil.validateValue (context, dataType, pValue, pName);
            } catch (Exception e)
            {
              ignoreError = true;
            }

            if (ignoreError || !ExpressionUtil.assignValue (context, objectId, pExpression, pValue))
            {
              String msg = SimulationUtil.getI18NString (context, "Error.Parameter.InvalidImportAssgnment");
              msg = StringResource.format (msg, "P1", pName);
              throw new IllegalArgumentException (msg);
            }
          }

          // validate and evaluate value
          String evalValue = pValue;
          // As in updateParameter, expression values are evaluated first and only a non-empty
          // result is validated; any failure becomes BadParamValue.
          try
          {
            if (pValue.indexOf ("${") == -1)
            {
              evalValue = ParameterUtil.validateValue (context, dataType, pValue, pName);
            }
            else
            {
              evalValue = ExpressionUtil.evaluate (context, objectId, pValue);
              if (evalValue != null && evalValue.length () > 0)
              {
                ParameterUtil.validateValue (context, dataType, evalValue, pName);
              }
            }
          } catch (Exception e)
          {
            String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.BadParamValue", "P1", pValue, "P2", pName);
            msg = StringResource.format (msg, "P1", pValue);
            msg = StringResource.format (msg, "P2", pName);
            throw new IllegalArgumentException (msg);
          }

          // The value is checked against the parameter's current choices, which may be the limits
          // set above. Real choices are compared in Double.toString form.
          String choices = pa1.getChoices ();
          if (choices != null && choices.length () > 0)
          {
            // verify static value is in choices
            String aChoices[] = choices.split ("\n");
            StringList sl = new StringList ();
            if (dataType.equalsIgnoreCase ("real"))
            { // handle choices without decimal
              for (String c : aChoices)
              {
                double d = Double.valueOf (c);
                c = String.valueOf (d);
                sl.add (c);
              }
            }
            else
            {
              sl = new StringList (aChoices);
            }
            if (!sl.contains (evalValue))
            {
              String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.BadParamValue", "P1", pValue, "P2", pName);
              msg = StringResource.format (msg, "P1", pValue);
              msg = StringResource.format (msg, "P2", pName);
              throw new IllegalArgumentException (msg);
            }
          }

          // The raw request value is stored, as in updateParameter.
          pa1.setValue (pValue);
          dirty = true;

        }
        else if (structureType.equalsIgnoreCase ("Array"))
        {

          String pName = variable.getName ();

          // Array parameters must exist by name just like scalars; an unknown name ends the
          // request with InvalidParam.
          ParameterAdapter pa1 = pda.getParameterByName (pName);
          if (pa1 == null)
          {
            String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.InvalidParam", "P1", pName);
            msg = StringResource.format (msg, "P1", pName);
            throw new IllegalArgumentException (msg);
          }
          String dims = variable.getDims ();
          List pValueList1 = variable.getValue ();
          if (dims != null && pValueList1 != null)
          {
            // All non-digits are stripped from dims before parsing: "[3]" becomes 3, so at most 3
            // values are accepted. A multi-dimension "[2,3]" becomes 23. A dims value with no
            // digits makes parseInt throw, and the request ends through the catch below.
            String dim = dims.replaceAll ("[\\D]", "");
            // When more values arrive than the parsed size allows, the array is left unchanged and
            // no error is raised.
            if (Integer.parseInt (dim) >= pValueList1.size ())
            {
              // The dimension is set, every existing element is removed, and then the request's
              // values are added, so the array is replaced as a whole.
              pa1.setArrayDim (dims);
              pa1.removeArrayValueElements ();
              pa1.addArrayValueElements (pValueList1);
            }
          }
        }
      }
    } catch (Exception e)
    {
      // As in updateParameter, partial changes are saved before the exception is rethrown.
      ParameterUtil.setParameterData (context, objectId, pda);
      throw e;
    }

    ParameterUtil.setParameterData (context, objectId, pda);

    ImpactUtil.setObjectOutOfDate (context, objectId);

    // The request itself is serialized as the answer, so plmobject variables carry the link text
    // written above.
    return obj.toXml (false, false);
  } // updateParameterService

  /**
   * Update plmobject parameter links from a parameter XML stream. The
   * parameters are identified by name.
   * 
   * @param context
   * @param objectId
   * @param objPrameter
   * @return
   * @throws Exception
   */
  public static String updateObejctParameter (Context context, String objectId,
      InputStream objPrameter)
  throws Exception
  {
    // The object id is checked before the stream is read.
    if (objectId == null || objectId.length () == 0)
    {
      String msg = SimulationUtil.getI18NString (context, "Error.ParameterServices.Update.NoObject");
      throw new IllegalArgumentException (msg);
    }

    SimulationActivity simulationActivity = new SimulationActivity (
        objectId);
    // The parameter set is used without a null check, so the object must already have parameter
    // data.
    ParameterDataAdapter pda = ParameterUtil.getParameterData (context, objectId);
    BufferedReader br = new BufferedReader (new InputStreamReader (objPrameter));
    StringBuilder sb = new StringBuilder ();
    String line = "";
    while ((line = br.readLine ()) != null)
    {
      sb.append (line).append ("\n");
    }
    String fileText = sb.toString ();
    // The stream is parsed as XML, and each Parameter child of the root must carry "name" and
    // "physicalId" attributes.
    Document doc = W3CUtil.loadXml (fileText);
    Element root = doc.getDocumentElement ();

    for (Element theChild : W3CUtil.getChildElements (root,
        "Parameter"))
    {
      Map attrs = W3CUtil.getAttributes (theChild);
      String pName = (String) attrs.get ("name");
      // Each named parameter must exist; pa1 is used without a null check.
      ParameterAdapter pa1 = pda.getParameterByName (pName);

      String initialValue = pa1.getValue ();

      String physicalIdName = (String) attrs.get ("physicalId");
      // This works like the plmobject branch of updateParameterService, except that physicalId is
      // used directly as the link target with no lookup.
      String objectLinkId = simulationActivity.updObjParamWithSameLinkId (context, initialValue,
          physicalIdName);
      // The returned link id is stored only when the parameter had no value; an existing link
      // value is kept.
      if (initialValue == null || initialValue.isEmpty ())
      {
        pa1.setValue (objectLinkId);
      }

      String objectLinkName = SlmUtil.getV2ID (context, physicalIdName);
      // The link text has four "|"-separated parts: the activity's physicalid, the link id, the
      // given physicalId and its V2 id.
      String pidText = simulationActivity.getInfo (context, "physicalid") + "|" + objectLinkId
          + "|" + physicalIdName + "|" + objectLinkName;

      // The element's text is replaced by the link text, so the returned XML carries one line per
      // Parameter.
      W3CUtil.setTextContent (theChild, pidText);
    }
    // The set is saved once after all elements are processed, and the object is not flagged out of
    // date here.
    ParameterUtil.setParameterData (context, objectId, pda);

    String updatedParamValoesFile = W3CUtil.toString (doc);

    return updatedParamValoesFile;
  }

  /**
   * Create one or more parameters given a parameter definition JSON string
   * 
   * @param context
   * @param objParamJsonValues
   * @return
   * @throws Exception
   */
  public static String create2 (Context context, String objParamJsonValues)
  throws Exception
  {

    String fliContext = "";
    // The input is a JSON array of objects, each with "Id", "cestamp" and a "Parameters" array.
    // Objects are processed and saved one at a time, in array order.
    com.lanvebex.smaslm.matrix.common.json.JSONArray jsonObjs = new com.lanvebex.smaslm.matrix.common.json.JSONArray (
        objParamJsonValues);
    int jsonObjslength = jsonObjs.length ();

    for (int ii = 0; ii < jsonObjslength; ii++)
    {

      com.lanvebex.smaslm.matrix.common.json.JSONObject jsonObj = jsonObjs.getJSONObject (ii);
      com.lanvebex.smaslm.matrix.common.json.JSONArray jsonParamsArray = jsonObj.getJSONArray ("Parameters");
      int jsonParamsArrayLength = jsonParamsArray.length ();
      String objectId = jsonObj.getString ("Id");

      String originalCEStamp = jsonObj.getString ("cestamp");

      DomainObject dObj = new DomainObject (objectId);
      String cestamp = dObj.getInfo (context, "cestamp");
      // Optimistic locking: a stale stamp fails the whole call. Objects earlier in the array have
      // already been saved by then and stay saved.
      if (!cestamp.equals (originalCEStamp))
      {
        throw new Exception ("Can't validate cestamp for object with id: " + objectId);
      }

      // The parameter set of each object is loaded once and receives every new parameter before
      // the single save after the inner loop.
      ParameterDataAdapter pda = ParameterUtil.getParameterData (context, objectId);
      StringList aDeletedIds = new StringList ();
      for (int ii2 = 0; ii2 < jsonParamsArrayLength; ii2++)
      {

        com.lanvebex.smaslm.matrix.common.json.JSONObject paramAttrs = jsonParamsArray.getJSONObject (ii2);

        /* Parameter attributes from JSON document */
        String pName = paramAttrs.getString ("Name");
        String pType = paramAttrs.getString ("Type");
        String pSubType = null;
        if (paramAttrs.contains ("SubType"))
        {
          pSubType = paramAttrs.getString ("SubType");
        }
        String pSimDataId = null;
        if (paramAttrs.contains ("SimDataId"))
        {
          pSimDataId = paramAttrs.getString ("SimDataId");
        }
        String pExpression = null;
        if (paramAttrs.contains ("Expression"))
        {
          pExpression = paramAttrs.getString ("Expression");
        }
        String choicesDisplayStr = "";
        // deletedChoices collects the requested Choice values in request order. They are copied to
        // choicesList and joined with newlines, so "a" and "b" give "a\nb".
        StringList deletedChoices = new StringList ();

        StringList choicesList = new StringList ();
        if (paramAttrs.contains ("Choices"))
        {

          com.lanvebex.smaslm.matrix.common.json.JSONArray choices = paramAttrs.getJSONArray ("Choices");
          int choicesLength = choices.length ();

          for (int jj = 0; jj < choicesLength; jj++)
          {
            com.lanvebex.smaslm.matrix.common.json.JSONObject choice = choices.getJSONObject (jj);

            String choiceVal = choice.getString ("Choice");
            deletedChoices.add (choiceVal);
          }
        }

        if (deletedChoices != null && !deletedChoices.isEmpty ())
        {
          String[] deletedChoiceStr = (String[]) deletedChoices.toArray (new String[0]);

          for (String str : deletedChoiceStr)
          {
            choicesList.add (str);
            choicesDisplayStr = choicesDisplayStr + str + "\n";
          }
          choicesDisplayStr = choicesDisplayStr.trim ();

        }
        String fileMode = paramAttrs.getString ("Mode");

        // a missing value type defaults to "single"
        String valueType = paramAttrs.getString ("ValueType");
        // A missing ValueType, or the literal text "null", means "single".
        if (null == valueType || "null".equals (valueType))
        {
          valueType = "single";
        }
        String value = null;
        // A scalar value is read from "Value" here, while array values are read from the same key
        // as a JSON array further down.
        if (!"array".equalsIgnoreCase (valueType))
        {
          if (paramAttrs.contains ("Value"))
          {
            value = (String) paramAttrs.get ("Value");
          }
        }
        String dimension = null;
        if (paramAttrs.contains ("Dimension"))
        {
          dimension = paramAttrs.getString ("Dimension");
        }
        String sizeOfArray = null;
        if (paramAttrs.contains ("SizeOfArray"))
        {
          sizeOfArray = paramAttrs.getString ("SizeOfArray");
        }
        String isTransient = null;
        if (paramAttrs.contains ("Transient"))
        {
          isTransient = paramAttrs.getString ("Transient");
        }

        String descriptionVal = null;
        if (paramAttrs.contains ("Description"))
        {
          descriptionVal = paramAttrs.getString ("Description");
        }

        String arraySizable = null;
        if (paramAttrs.contains ("Sizable"))
        {
          arraySizable = paramAttrs.getString ("Sizable");
        }

        // Array parameters must give both Dimension and SizeOfArray. This check and the array
        // branch below compare case-sensitively, while the read above ignores case, so a ValueType
        // of "Array" reads no scalar value and also skips the array handling.
        if ("array".equals (valueType))
        {
          if (dimension == null || dimension.equalsIgnoreCase ("") || sizeOfArray == null || sizeOfArray.equalsIgnoreCase (""))
          {
            throw new Exception ("Please provide dimensions for array parameter with name " + pName);
          }
        }


        // Throw exception for duplicate parameter names
        StringList pNames = new StringList ();
        // The names include parameters added earlier in this same request, because addParameter
        // runs at the end of every iteration, so duplicates within one request are also rejected.
        for (ParameterAdapter pa1 : pda.getParameters ())
        {
          pNames.add (pa1.getName ());
        }
        if (pNames.contains (pName))
        {
          throw new IllegalArgumentException ("Parameter name " + pName + " is not unique");
        }

        String pId = null;
        ParameterAdapter param = ParameterAdapter.getInstance ();

        // A missing or empty Id, or the literal "null", gets a random UUID. The UUID is written
        // back into the request JSON, so the returned array tells the caller the new ids.
        if (paramAttrs.contains ("Id"))
        {
          pId = paramAttrs.getString ("Id");
          if (pId == null || pId.isEmpty () || pId.equalsIgnoreCase ("null"))
          {
            pId = UUID.randomUUID ().toString ();
            paramAttrs.put ("Id", pId);
          }
        }
        else
        {
          pId = UUID.randomUUID ().toString ();
          paramAttrs.put ("Id", pId);
        }

        // Sizeability of parameter
        if (arraySizable != null)
        {
          param.setArraySizable (arraySizable);
        }

        // The collected attributes are checked by ParameterUtil.checkParameterAttributes. Any
        // failure is rethrown with the "plmobject parameter error" prefix, whatever the parameter
        // type.
        Map parameterMapTemp = new HashMap ();
        parameterMapTemp.put ("Name", pName);

        // With a null name, the attribute check and the AppData copy are both skipped.
        if (pName != null)
        {

          // Parameter.6w form specific parameterMapTemp
          parameterMapTemp.put ("Type", pType);
          parameterMapTemp.put ("Subtype", pSubType);
          parameterMapTemp.put ("value", value);
          parameterMapTemp.put ("Expression", pExpression);
          parameterMapTemp.put ("choices", choicesDisplayStr);

          parameterMapTemp.put ("FileMode", fileMode);

          // parameter.Share New Parameter specific attributes
          parameterMapTemp.put ("ValueType", valueType);
          parameterMapTemp.put ("Dimension", dimension);
          parameterMapTemp.put ("SizeOfArray", sizeOfArray);
          parameterMapTemp.put ("Transient", isTransient);

          try
          {
            ParameterUtil.checkParameterAttributes (context, parameterMapTemp, objectId, false);
          } catch (Exception plmobjectException)
          {
            throw new Exception ("plmobject parameter error " + plmobjectException.getMessage ());
          }
          if (paramAttrs.contains ("AppData"))
          {
            param.setAppData (JSONUtil.getMapListFromJSONArray (paramAttrs.getJSONArray ("AppData")));
          }

        }

        param.setName (pName);

        param.setType (pType);
        
        if (descriptionVal != null)
        {
          param.setDescription (descriptionVal);
        }

        // Formulation data is applied only for non-plmobject types. Each setting needs both its
        // key and its ".index" key, and an empty value is ignored.
        if(!pType.equals ("plmobject")){
          if (paramAttrs.contains ("Formulation.BoundScale")
              && paramAttrs.contains ("Formulation.BoundScale.index"))
          {
            String bounds = paramAttrs.getString ("Formulation.BoundScale");
            String indexes = paramAttrs.getString ("Formulation.BoundScale.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setBoundScaleAppData (context, bounds, indexes);
            }
          }
          if (paramAttrs.contains ("Formulation.BoundWeight")
              && paramAttrs.contains ("Formulation.BoundWeight.index"))

          {
            String bounds = paramAttrs.getString ("Formulation.BoundWeight");
            String indexes = paramAttrs.getString ("Formulation.BoundWeight.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setBoundWeightAppData (context, bounds, indexes);
            }
          }
  
          if (paramAttrs.contains ("Formulation.LowerBound") && paramAttrs.contains ("Formulation.LowerBound.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.LowerBound");
            String indexes = paramAttrs.getString ("Formulation.LowerBound.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setLowerBoundAppData (context, bounds, indexes);
            }
          }
  
          if (paramAttrs.contains ("Formulation.UpperBound") && paramAttrs.contains ("Formulation.UpperBound.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.UpperBound");
            String indexes = paramAttrs.getString ("Formulation.UpperBound.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setUpperBoundAppData (context, bounds, indexes);
            }
          }
  
          if (paramAttrs.contains ("Formulation.Objective") && paramAttrs.contains ("Formulation.Objective.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.Objective");
            String indexes = paramAttrs.getString ("Formulation.Objective.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setObjectiveAppData (context, bounds, indexes);
            }
          }
          if (paramAttrs.contains ("Formulation.ObjectiveWeight")
              && paramAttrs.contains ("Formulation.ObjectiveWeight.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.ObjectiveWeight");
            String indexes = paramAttrs.getString ("Formulation.ObjectiveWeight.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setObjectiveWeightAppData (context, bounds, indexes);
            }
          }
  
          if (paramAttrs.contains ("Formulation.ObjectiveScale")
              && paramAttrs.contains ("Formulation.ObjectiveScale.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.ObjectiveScale");
            String indexes = paramAttrs.getString ("Formulation.ObjectiveScale.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setObjectiveScaleAppData (context, bounds, indexes);
            }
          }
        }
        if (pSubType != null)
        {
          param.setSubType (context, pSubType);
        }

        if (pExpression != null)
        {
          param.setExpression (pExpression);
        }

        if (valueType != null)
        {
          param.setValuetype (valueType);
        }

        // SizeOfArray uses "X" as a separator: "2X3" becomes "[2,3]". Only the uppercase X is
        // replaced.
        if (sizeOfArray != null)
        {
          String sizeArray = sizeOfArray;
          sizeArray = sizeArray.replace ("X", ",");
          sizeArray = "[" + sizeArray + "]";
          param.setArrayDim (sizeArray);
        }

        if (fileMode != null)
        {
          param.setMode (fileMode);
        }

        param.setId (pId);

        // Choices are stored only for non-plmobject types, and only when at least one was given.
        if (choicesDisplayStr != null)
        {
          if (!pType.equals ("plmobject") && !choicesDisplayStr.isEmpty ())
          {
            param.setChoices (choicesList);
          }
        }

        // Logic for plmobject Parameter Type

        if (pType.equals ("plmobject"))
        {

          String simulationDataId = pSimDataId;

          // With a SimDataId, a connection is created through
          // SIMULATIONS.createSimulationDataConnection, and its relationship id becomes the
          // parameter's value. Without one, the plmobject parameter gets no value.
          if (simulationDataId != null && objectId != null)
          {
            try
            {
              SIMULATIONS shareSimObj = new SIMULATIONS (objectId);
              String relationshipId = shareSimObj.createSimulationDataConnection (context, simulationDataId, value);
              param.setValue (relationshipId);
            } catch (Exception exception)
            {
              // The original exception message is dropped, and the caller sees only this fixed
              // text.
              throw new Exception ("plmobject parameter error");

            }

          }
        }

        // Each array element is a JSON object with "Value" and "Index". A missing or empty Value
        // is replaced by the type's default from ParameterUtil.getTypeDefaultValue.
        if ("array".equals (valueType))
        {

          com.lanvebex.smaslm.matrix.common.json.JSONArray parameterValues = null;
          int parameterValuesLength = 0;
          if (paramAttrs.contains ("Value"))
          {
            parameterValues = paramAttrs.getJSONArray ("Value");
            parameterValuesLength = parameterValues.length ();
          }

          List<ParameterWS.Variable.Value> lstPgValsNew = new ArrayList<ParameterWS.Variable.Value> ();


          if (parameterValues != null)
          {
            for (int l = 0; l < parameterValuesLength; l++)
            {
              ParameterWS.Variable.Value paramValue = new ParameterWS.Variable.Value ();
              JSONObject parameterValue = parameterValues.getJSONObject (l);
              String arrayValue = parameterValue.getString ("Value");
              String index = parameterValue.getString ("Index");
              ParameterWS.Variable.Value pgValsNew = new ParameterWS.Variable.Value ();
              pgValsNew.setIndex (index);
              if (arrayValue != null && !"".equals (arrayValue))
              {
                pgValsNew.setValue (arrayValue);
              }
              else
              {
                pgValsNew.setValue (ParameterUtil.getTypeDefaultValue (pType));
              }
              lstPgValsNew.add (pgValsNew);


            }
          }
          // Elements are added only when the request supplied at least one.
          if (lstPgValsNew != null && !lstPgValsNew.isEmpty ())
          {
            param.addArrayValueElements (lstPgValsNew);
          }



        }
        else
        {
          // plmobject values are excluded because their value is the relationship id set above.
          if (value != null && !"array".equals (valueType) && !"plmobject".equals (pType))
          {
            param.setValue (value);
          }

        }

        pda.addParameter (param);

      }

      // After saving, the new stamp is written into the request object, so the returned array
      // carries the stamp for the caller's next call.
      ParameterUtil.setParameterData (context, objectId, pda);

      DomainObject dObject = new DomainObject ();
      dObject.setId (objectId);
      cestamp = dObject.getInfo (context, "cestamp");
      jsonObj.put ("cestamp", cestamp);

    }


    return jsonObjs.toString ();
  }

  /**
   * Modify one or more parameters given a parameter definition JSON string
   * 
   * @param context
   * @param objParamJsonValues
   * @return
   * @throws Exception
   */
  public static String modify2 (Context context, String objParamJsonValues)
  throws Exception
  {
    com.lanvebex.smaslm.matrix.common.json.JSONArray jsonObjs = new com.lanvebex.smaslm.matrix.common.json.JSONArray (
        objParamJsonValues);

    int jsonObjslength = jsonObjs.length ();

    // pIds is created once and the same list is put under every object id, so each later mapping
    // check receives the ids from every object in the request.
    StringList pIds = new StringList ();
    Map<String, StringList> mapIds = new HashMap<String, StringList> ();


    for (int ii = 0; ii < jsonObjslength; ii++)
    {
      com.lanvebex.smaslm.matrix.common.json.JSONObject objDetails = jsonObjs.getJSONObject (ii);
      com.lanvebex.smaslm.matrix.common.json.JSONArray jsonParamsArray = objDetails.getJSONArray ("Parameters");
      int jsonParamsArrayLength = jsonParamsArray.length ();
      String objectId = objDetails.getString ("Id");

      String originalCEStamp = objDetails.getString ("cestamp");

      DomainObject dObj = new DomainObject (objectId);
      String cestamp = dObj.getInfo (context, "cestamp");
      // A stale stamp stops the call; objects earlier in the array have already been saved.
      if (!cestamp.equals (originalCEStamp))
      {
        throw new Exception ("Can't validate cestamp for object with id: " + objectId);
      }


      ParameterDataAdapter pda = ParameterUtil.getParameterData (context, objectId);

      for (int ii2 = 0; ii2 < jsonParamsArrayLength; ii2++)
      {
        com.lanvebex.smaslm.matrix.common.json.JSONObject paramAttrs = (com.lanvebex.smaslm.matrix.common.json.JSONObject) jsonParamsArray.get (ii2);


        /* Get param object for updation */
        String pId = paramAttrs.getString ("Id");
        // Parameters are matched by Id, and an unknown id ends the call with NullPointerException.
        ParameterAdapter param = pda.getParameterById (pId);

        if (param == null)
        {
          throw new NullPointerException ("Parameter with id " + pId + " does not exist");
        }

        String pType = param.getType ();
        // Name, Description, Mode and Expression are optional; each is applied only when it is
        // non-null.
        String pName = JSONUtil.getString (paramAttrs, "Name");
        String description = JSONUtil.getString (paramAttrs, "Description");
        String pMode = JSONUtil.getString (paramAttrs, "Mode");
        String pExpression = JSONUtil.getString (paramAttrs, "Expression");
        String pTypeJSON = paramAttrs.getString ("Type");
        // Name Update
        ParameterAdapter[] lstParams = pda.getParameters ();
        // A rename is checked against every current name and applied only when the name actually
        // changes.
        if (pName != null && !param.getName ().equals (pName))
        {
          StringList pNames = new StringList ();
          for (ParameterAdapter pa1 : lstParams)
          {
            pNames.add (pa1.getName ());
          }
          if (pNames.contains (pName))
          {
            throw new Exception ("Parameter name '" + pName + "' is not unique");
          }
          param.setName (pName);
        }

        // A non-empty Type replaces the stored type, and pType follows it, so the branches below
        // use the new type. SubType is applied only together with a Type.
        if (pTypeJSON != null && !pTypeJSON.isEmpty ())
        {
          param.setType (pTypeJSON);
          pType = pTypeJSON;
          String pSubTypeJSON = null;
          if (paramAttrs.contains ("SubType"))
          {
            pSubTypeJSON = paramAttrs.getString ("SubType");
          }
          if (pSubTypeJSON != null)
          {
            param.setSubType (context, pSubTypeJSON);
          }
        }

        // Choices Update
        String choicesDisplayStr = "";
        StringList choicesList = new StringList ();
        // The requested choices are joined with newlines here and stored only after
        // validateChoices accepts them in the scalar branch.
        if (paramAttrs.contains ("Choices"))
        {

          com.lanvebex.smaslm.matrix.common.json.JSONArray choices = paramAttrs.getJSONArray ("Choices");
          int choicesLength = choices.length ();

          for (int jj = 0; jj < choicesLength; jj++)
          {
            com.lanvebex.smaslm.matrix.common.json.JSONObject choice = choices.getJSONObject (jj);

            String choiceVal = choice.getString ("Choice");
            choicesList.add (choiceVal);

          }

          if (choicesList != null && !choicesList.isEmpty ())
          {
            String[] choicesListStr = (String[]) choicesList.toArray (new String[0]);

            for (String str : choicesListStr)
            {
              choicesDisplayStr = choicesDisplayStr + str + "\n";
            }
            choicesDisplayStr = choicesDisplayStr.trim ();

          }

        }
        // Array handling depends on the stored value type, not on the request, and Sizable is
        // applied only to arrays.
        boolean isArray = "array".equalsIgnoreCase (param.getValuetype ());
        if (paramAttrs.contains ("Sizable"))
        {
          String sizable = paramAttrs.getString ("Sizable");
          if (sizable != null && isArray)
          {
            param.setArraySizable (sizable);
          }
        }

        // Formulation data follows the same rules as in create2: only non-plmobject types, both
        // keys present, and a non-empty value.
        if(!"plmobject".equals (pType)){
          if (paramAttrs.contains ("Formulation.BoundScale")
              && paramAttrs.contains ("Formulation.BoundScale.index"))
          {
            String bounds = paramAttrs.getString ("Formulation.BoundScale");
            String indexes = paramAttrs.getString ("Formulation.BoundScale.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setBoundScaleAppData (context, bounds, indexes);
            }
          }
          if (paramAttrs.contains ("Formulation.BoundWeight")
              && paramAttrs.contains ("Formulation.BoundWeight.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.BoundWeight");
            String indexes = paramAttrs.getString ("Formulation.BoundWeight.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setBoundWeightAppData (context, bounds, indexes);
            }
          }
  
          if (paramAttrs.contains ("Formulation.LowerBound") && paramAttrs.contains ("Formulation.LowerBound.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.LowerBound");
            String indexes = paramAttrs.getString ("Formulation.LowerBound.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setLowerBoundAppData (context, bounds, indexes);
            }
          }
  
          if (paramAttrs.contains ("Formulation.UpperBound") && paramAttrs.contains ("Formulation.UpperBound.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.UpperBound");
            String indexes = paramAttrs.getString ("Formulation.UpperBound.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setUpperBoundAppData (context, bounds, indexes);
            }
          }
  
          if (paramAttrs.contains ("Formulation.Objective") && paramAttrs.contains ("Formulation.Objective.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.Objective");
            String indexes = paramAttrs.getString ("Formulation.Objective.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setObjectiveAppData (context, bounds, indexes);
            }
          }
          if (paramAttrs.contains ("Formulation.ObjectiveWeight")
              && paramAttrs.contains ("Formulation.ObjectiveWeight.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.ObjectiveWeight");
            String indexes = paramAttrs.getString ("Formulation.ObjectiveWeight.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setObjectiveWeightAppData (context, bounds, indexes);
            }
          }
  
          if (paramAttrs.contains ("Formulation.ObjectiveScale")
              && paramAttrs.contains ("Formulation.ObjectiveScale.index"))
  
          {
            String bounds = paramAttrs.getString ("Formulation.ObjectiveScale");
            String indexes = paramAttrs.getString ("Formulation.ObjectiveScale.index");
            if (bounds != null && !"".equals (bounds))
            {
              param.setObjectiveScaleAppData (context, bounds, indexes);
            }
          }
        }
        StringList disConnectedChoices = new StringList ();
        StringList addedChoices = new StringList ();
        StringList existingChoices = new StringList ();
        // AppData from the request replaces the stored AppData.
        if (paramAttrs.contains ("AppData"))
        {
          param.setAppData (JSONUtil.getMapListFromJSONArray (paramAttrs.getJSONArray ("AppData")));

        }

        // For arrays, SizeOfArray and Value are required. "2X3" becomes the dimension "[2,3]", the
        // stored element list is cleared, and each Index/Value pair from the request is set again.
        if (isArray)
        {
          // replace the array dimension and all element values from the request
          String sizeofArray = paramAttrs.getString ("SizeOfArray");
          sizeofArray = sizeofArray.replaceAll ("X", ",");

          String pDim = "[" + sizeofArray + "]";

          param.setArrayDim (pDim);

          ((List) param.getArrayValueList ("POST")).clear ();

          com.lanvebex.smaslm.matrix.common.json.JSONArray parameterValues = paramAttrs.getJSONArray ("Value");
          int parameterValuesLength = parameterValues.length ();

          for (int l = 0; l < parameterValuesLength; l++)
          {
            ParameterWS.Variable.Value paramValue = new ParameterWS.Variable.Value ();
            JSONObject parameterValue = parameterValues.getJSONObject (l);
            String arrayValue = parameterValue.getString ("Value");
            String index = parameterValue.getString ("Index");
            param.setArrayValueElement (index, arrayValue);
           
          }
        }
        else if ("plmobject".equals (pType))
        {
          // With no current value, a new connection to SimDataId is made with the request's Value,
          // and its relationship id is stored if it is non-empty. With a current value, the old
          // reference is disconnected first.
          String curVal = param.getValue ();
          boolean isNewVal = curVal == null || curVal.isEmpty () ? true : false;
          String simulationDataId = null;
          if (paramAttrs.contains ("SimDataId"))
          {
            simulationDataId = paramAttrs.getString ("SimDataId");
          }

          if (simulationDataId != null)
          {
            SIMULATIONS imulationDataObj = new SIMULATIONS (objectId);
            if (isNewVal)
            {
              String sValue = paramAttrs.getString ("Value");
              String relationshipId = imulationDataObj.createSimulationDataConnection (context, simulationDataId, sValue);
              if (!relationshipId.isEmpty ())
              {
                param.setValue (relationshipId);
              }
            }
            else
            {
              // After a successful disconnect, a non-empty SimDataId is connected again using the
              // current value, which is kept, while an empty SimDataId clears the value. Without a
              // SimDataId key nothing changes.
              if (imulationDataObj.disconnectReferencedObject (context, curVal))
              {
                if (!simulationDataId.equals (""))
                {
                  imulationDataObj.createSimulationDataConnection (context, simulationDataId, curVal);
                }
                else
                {
                  param.setValue ("");
                }

              }

            }

          }

        }
        else
        {
          // Choices are replaced only when Parameter6WServices.validateChoices accepts them with
          // the new value.
          String pVal = paramAttrs.getString ("Value");
          if (choicesDisplayStr != null && !"".equals (choicesDisplayStr))
          {
            boolean valid = Parameter6WServices.validateChoices (context, param, choicesDisplayStr, pVal);
            if (valid)
            {
              if (!"plmobject".equals (pType))
              {
                param.setChoices (choicesList);
              }
            }
          }

          String evalVal;
          try
          {
            // Unlike updateParameter, the normalized value returned by validateValue is stored,
            // not the raw input; a validation failure propagates unchanged.
            evalVal = ParameterUtil.validateValue (context, pType, pVal, pName, false);
            param.setValue (context, evalVal);

          } catch (Exception e)
          {                  
            throw e;
          }

        }

        // A mode is applied only when it appears in the "ParameterMode" range list, and any other
        // mode is ignored silently.
        StringList modeList = SimulationUtil.getRangeList(context, "ParameterMode");
        if (pMode != null && modeList.contains (pMode))
        {
          param.setMode (pMode);
        }

        if (description != null)
        {
          param.setDescription (description);
        }
        

        if (pExpression != null && !"plmobject".equals (pType))
        {
          param.setExpression (pExpression);
        }


        // Ids are collected for the mapping checks that run once every object has been saved.
        pIds.add (pId);

      }


      // Each object is saved after all its parameters are changed, before the next object's stamp
      // is checked.
      ParameterUtil.setParameterData (context, objectId, pda);

      mapIds.put (objectId, pIds);
    }
    try
    {
      for (Map.Entry<String, StringList> entry : mapIds.entrySet ())
      {
        // The mapping checks run only after every object has been saved. A failure is printed and
        // rethrown, while the saved changes remain.
        ParameterUtil.validateParametersForMappings (context, entry.getKey (), entry.getValue ());
      }

    } catch (Exception exception)
    {
      exception.printStackTrace ();
      throw exception;

    }
    // The mapping checks write the Definition again, so the answered cestamps are read after them.
    for (int ii = 0; ii < jsonObjslength; ii++)
    {
      com.lanvebex.smaslm.matrix.common.json.JSONObject objDetails = jsonObjs.getJSONObject (ii);
      objDetails.put ("cestamp", new DomainObject (objDetails.getString ("Id")).getInfo (context, "cestamp"));
    }

    return jsonObjs.toString ();
  }

  /**
   * Delete one or more parameters and any associated mappings given an id list
   * 
   * @param context
   * @param objParamJsonValues
   * @return
   * @throws Exception
   */
  public static String delete (Context context, String objParamJsonValues)
  throws Exception
  {
    // The input is one JSON object with "Id", "cestamp" and a comma-separated "paramIds" string
    // such as "p1,p2".
    com.lanvebex.smaslm.matrix.common.json.JSONObject jsonObj = new com.lanvebex.smaslm.matrix.common.json.JSONObject (objParamJsonValues);

    String objId = jsonObj.getString ("Id");

    String orCestamp = jsonObj.getString ("cestamp");

    DomainObject dObj = new DomainObject (objId);
    String cestamp = dObj.getInfo (context, "cestamp");
    if (!cestamp.equals (orCestamp))
    {
      throw new Exception ("Can't validate cestamp for object with id: " + objId);
    }


    String paramIds = jsonObj.getString ("paramIds");

    // The split does not trim, so "p1, p2" yields " p2", which matches no parameter and is
    // skipped.
    String[] paramIdList = paramIds.split (",");
    ParameterDataAdapter pda = ParameterUtil.getParameterData (context, objId);
    for (String pid : paramIdList)
    {
      ParameterAdapter param = pda.getParameterById (pid);
      // Ids with no matching parameter are skipped silently.
      if (param != null)
      {
        // Before a plmobject parameter is removed, rules that use its name are deleted and its
        // referenced object is disconnected. The value is cleared only when the disconnect reports
        // success.
        if ("plmobject".equals (param.getType ()))
        {

          SIMULATIONS imulationDataObj = new SIMULATIONS (objId);
          String parameterName = param.getName ();
          SimulationActivity simulationObj = new SimulationActivity (objId);
          simulationObj.deleteRulesWithParameter (context, parameterName);
          if(pid!=null && pid.length()>0){
            
            boolean isDelete = imulationDataObj.disconnectReferencedObject (context, param.getValue ());
            if (isDelete)
            {
              param.setValue ("");
            }
          }

        }
        pda.removeParameter (param);
      }
    }

    // The parameter set is saved before the mappings are removed. Every requested id is passed to
    // removeMappingsForParameters, including ids that matched no parameter.
    ParameterUtil.setParameterData (context, objId, pda);
    // The split IDs are passed as separate list entries.
    ParameterUtil.removeMappingsForParameters (context, objId, new StringList (paramIdList));

    // The answer carries only the object id and its new stamp.
    DomainObject domObj = new DomainObject ();
    domObj.setId (objId);
    cestamp = domObj.getInfo (context, "cestamp");

    com.lanvebex.smaslm.matrix.common.json.JSONObject respJson = new com.lanvebex.smaslm.matrix.common.json.JSONObject ();
    respJson.put ("Id", objId);
    respJson.put ("cestamp", cestamp);

    return respJson.toString ();
  }

  /**
   * Add one or more parameter mappings to one or more simulations given a
   * JSON string
   * 
   * @param context
   * @param objParamJsonValues
   * @return
   * @throws Exception
   */
  public static String addMapping2 (Context context, String objParamJsonValues)
  throws Exception
  {

    // The input is a JSON array of objects with "id", "cestamp" and "parameterMappings", and each
    // simulation is written separately.
    com.lanvebex.smaslm.matrix.common.json.JSONArray jsonObjs = new JSONArray (objParamJsonValues);

    int jsonObjsLen = jsonObjs.length ();

    for (int a = 0; a < jsonObjsLen; a++)
    {
      com.lanvebex.smaslm.matrix.common.json.JSONObject jsonObj = jsonObjs.getJSONObject (a);
      String id = jsonObj.getString ("id");

      String orCestamp = jsonObj.getString ("cestamp");
      Simulation simObj = new Simulation (id);
      // The Definition XML and the stamp are read in one getInfo call. A stale stamp stops the
      // call, while earlier simulations stay written.
      Map simAttrs = simObj.getInfo (context, new StringList (new String[] { SELECT_ATTRIBUTE_DEFINITION, "cestamp" }));

      String cestamp = (String) simAttrs.get ("cestamp");
      if (!cestamp.equals (orCestamp))
      {
        throw new Exception ("CEStamp is out of date.");
      }

      String xml = (String) simAttrs.get (SELECT_ATTRIBUTE_DEFINITION);
      Document doc = W3CUtil.loadXml (xml);
      // The first DataFlows element anywhere in the document is used. If there is none, one is
      // appended to the root, and the search is repeated so dfsElem points at the element now in
      // the tree.
      Element dfsElem = W3CUtil.findElement (doc, ".//DataFlows");
      if (dfsElem == null)
      {
        dfsElem = doc.createElement ("DataFlows");
        Element root = doc.getDocumentElement ();
        root.appendChild (dfsElem);
        dfsElem = W3CUtil.findElement (doc, ".//DataFlows");
      }

      com.lanvebex.smaslm.matrix.common.json.JSONArray parameterMappings = jsonObj.getJSONArray ("parameterMappings");
      int parameterMappingsLength = parameterMappings.length ();
      // Each mapping is appended as a new DataFlow element with the four id attributes, plus
      // slices when non-empty. Nothing checks for an existing identical mapping, so sending one
      // twice adds two elements.
      for (int b = 0; b < parameterMappingsLength; b++)
      {
        String fromSlice = null;
        String toSlice = null;
        String fromFlowItemID = null;
        String toFlowItemID = null;
        String fromParameterID = null;
        String toParameterID = null;

        com.lanvebex.smaslm.matrix.common.json.JSONObject data = parameterMappings.getJSONObject (b);

        fromParameterID = data.getString ("fromParameterID");
        toParameterID = data.getString ("toParameterID");
        fromFlowItemID = data.getString ("fromFlowItemID");
        toFlowItemID = data.getString ("toFlowItemID");
        if (data.contains ("fromSlice"))
        {
          fromSlice = data.getString ("fromSlice");
        }
        if (data.contains ("toSlice"))
        {
          toSlice = data.getString ("toSlice");
        }

        Element df = doc.createElement ("DataFlow");
        df.setAttribute ("fromParameterID", fromParameterID);
        df.setAttribute ("toParameterID", toParameterID);
        df.setAttribute ("fromFlowItemID", fromFlowItemID);
        df.setAttribute ("toFlowItemID", toFlowItemID);
        if (null != fromSlice && !fromSlice.isEmpty ())
        {
          df.setAttribute ("fromSlice", fromSlice);
        }
        if (null != toSlice && !toSlice.isEmpty ())
        {
          df.setAttribute ("toSlice", toSlice);
        }
        dfsElem.appendChild (df);
      }

      // The whole document is written back to the Definition attribute, and the new stamp is put
      // into the request object that is returned.
      xml = W3CUtil.toString (doc);
      simObj.setAttributeValue (context, ATTRIBUTE_DEFINITION, xml);

      cestamp = simObj.getInfo (context, "cestamp");
      jsonObj.put ("cestamp", cestamp);
    }

    return jsonObjs.toString ();
  }

  /**
   * Delete one or more parameter mappings, given a JSON string
   * 
   * @param context
   * @param objParamJsonValues
   * @return
   * @throws Exception
   */
  public static String deleteMapping2 (Context context, String objParamJsonValues)
  throws Exception
  {

    com.lanvebex.smaslm.matrix.common.json.JSONArray jsonObjs = new JSONArray (objParamJsonValues);

    int jsonObjsLen = jsonObjs.length ();

    for (int a = 0; a < jsonObjsLen; a++)
    {
      com.lanvebex.smaslm.matrix.common.json.JSONObject jsonObj = jsonObjs.getJSONObject (a);
      String id = jsonObj.getString ("id");

      String orCestamp = jsonObj.getString ("cestamp");
      Simulation simObj = new Simulation (id);
      Map simAttrs = simObj.getInfo (context, new StringList (new String[] { SELECT_ATTRIBUTE_DEFINITION, "cestamp" }));

      String cestamp = (String) simAttrs.get ("cestamp");
      if (!cestamp.equals (orCestamp))
      {
        throw new Exception ("CEStamp is out of date.");
      }

      String xml = (String) simAttrs.get (SELECT_ATTRIBUTE_DEFINITION);
      Document doc = W3CUtil.loadXml (xml);
      Element dfsElem = W3CUtil.findElement (doc, ".//DataFlows");
      // A missing DataFlows element is created so the lookup has a parent. It is saved with the
      // XML even when no mapping is removed.
      if (dfsElem == null)
      {
        dfsElem = doc.createElement ("DataFlows");
        Element root = doc.getDocumentElement ();
        root.appendChild (dfsElem);
        dfsElem = W3CUtil.findElement (doc, ".//DataFlows");
      }

      com.lanvebex.smaslm.matrix.common.json.JSONArray parameterMappings = jsonObj.getJSONArray ("parameterMappings");
      int parameterMappingsLength = parameterMappings.length ();
      for (int b = 0; b < parameterMappingsLength; b++)
      {
        String fromSlice = null;
        String toSlice = null;
        String fromParameterID;
        String toParameterID;
        String fromFlowItemID;
        String toFlowItemID;

        com.lanvebex.smaslm.matrix.common.json.JSONObject data = parameterMappings.getJSONObject (b);

        fromParameterID = data.getString ("fromParameterID");
        toParameterID = data.getString ("toParameterID");
        fromFlowItemID = data.getString ("fromFlowItemID");
        toFlowItemID = data.getString ("toFlowItemID");


        // Example predicate: ./DataFlow[@fromFlowItemID="F1" and @toFlowItemID="F2" and
        // @fromParameterID="P1" and @toParameterID="P2"]. Slice conditions are appended only when
        // their keys are present, and the search covers direct children of DataFlows only.
        String ex = "./DataFlow" + "[" + "@" + "fromFlowItemID" + "=\"" + fromFlowItemID + "\""
            + " and " + "@" + "toFlowItemID" + "=\"" + toFlowItemID
            + "\"" + " and " + "@" + "fromParameterID" + "=\"" + fromParameterID + "\""
            + " and " + "@" + "toParameterID" + "=\"" + toParameterID + "\"";

        if (data.contains ("fromSlice"))
        {
          fromSlice = data.getString ("fromSlice");
          ex = ex + " and " + "@" + "fromSlice" + "=\"" + fromSlice + "\"";

        }
        if (data.contains ("toSlice"))
        {
          toSlice = data.getString ("toSlice");
          ex = ex + " and " + "@" + "toSlice" + "=\"" + toSlice + "\"";

        }
        ex = ex + "]";
        // values containing a quote would break out of the XPath literals
        String values = fromFlowItemID + toFlowItemID + fromParameterID + toParameterID + fromSlice + toSlice;
        // An absent slice adds the text "null" to values, which has no quote in it. At most one
        // element is removed per mapping, so identical duplicates stay.
        Element df = values.contains ("\"") ? null : W3CUtil.findElement (dfsElem, ex);
        if (df != null)
        {
          dfsElem.removeChild (df);
        }
      }

      // As in addMapping2, the whole document is saved, and the new stamp goes into the returned
      // array.
      xml = W3CUtil.toString (doc);
      simObj.setAttributeValue (context, ATTRIBUTE_DEFINITION, xml);

      cestamp = simObj.getInfo (context, "cestamp");
      jsonObj.put ("cestamp", cestamp);
    }

    return jsonObjs.toString ();
  }

}
