/*
 * Sends requests to a SOAP web service through Apache Axis. Each operation comes as a pair of
 * methods: the Context overload takes the user name from the Context and the password from
 * SimulationUtil.getUserData, then passes them to the overload that takes explicit credentials.
 * That overload packs its arguments into an ordered Parameter array and hands it to invokeCall
 * together with the operation's local name. invokeCall builds a new Service and Call for every
 * request against the endpoint URL fixed at construction, and qualifies the operation name with a
 * namespace read once from configuration. The only state an instance holds is that URL.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import matrix.db.Context;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class FiperServiceClient
{
    /**
     * Read once, when the class is initialises, from the ExecEng.WebService.namespace property
     * through SimulationUtil with a null context. Because the field is static final, a change to
     * the property takes effect only after the class is loaded again.
     */
    private static final String FIPER_SERVICE_NAMESPACE = SimulationUtil.getProperty(null, "ExecEng.WebService.namespace");

    /**
     * Target address for every call. Only the private constructor sets it, and nothing in this
     * class reassigns it.
     */
    private URL endpointURL;

    /**
     * Parses the string into a URL first, so a malformed address fails here with
     * MalformedURLException before any request is made.
     */
    public static FiperServiceClient getInstance(String endpointURL) throws MalformedURLException
    {       
        return getInstance(new URL(endpointURL));
    }

    /**
     * Every call creates a new client. Instances are neither cached nor shared by this factory.
     */
    public static FiperServiceClient getInstance(URL endpointURL)
    {
        return new FiperServiceClient(endpointURL);
    }

    private FiperServiceClient(URL endpointURL)
    {
        this.endpointURL = endpointURL;
    }

    //*************************************************************************
    //    RunModelLib
    //*************************************************************************
    public String runModelLib(Context context,  String jobName,  String modelLocation,  String modelVersion,  String parmMapXML,  String logLevel,  String submitHost,  String credMapXML) throws RemoteException, ServiceException
    {
        // The session supplies the credentials: the user name comes from the Context and the
        // password from SimulationUtil.getUserData. Every Context overload in this class resolves
        // them the same way before delegating.
        String username = context.getUser();
        String password = SimulationUtil.getUserData(context);
        
        return runModelLib(username, password,  jobName,  modelLocation,  modelVersion,  parmMapXML,  logLevel,  submitHost,  credMapXML);
    }
    
    /**
     * Sends seven string parameters in the fixed order jobName, modelLocation, modelVersion,
     * parmMapXML, logLevel, submitHost, credMapXML. The array index is the wire order, because
     * invokeCall declares the parameters and collects their values in that sequence.
     */
    public String runModelLib(String username, String password,  String jobName,  String modelLocation,  String modelVersion,  String parmMapXML,  String logLevel,  String submitHost,  String credMapXML) throws RemoteException, ServiceException
    {
        Parameter[] parameters = new Parameter[7];
        parameters[0] = new Parameter("jobName", Constants.XSD_STRING, jobName);
        parameters[1] = new Parameter("modelLocation", Constants.XSD_STRING, modelLocation);
        parameters[2] = new Parameter("modelVersion", Constants.XSD_STRING, modelVersion);
        parameters[3] = new Parameter("parmMapXML", Constants.XSD_STRING, parmMapXML);
        parameters[4] = new Parameter("logLevel", Constants.XSD_STRING, logLevel);
        parameters[5] = new Parameter("submitHost", Constants.XSD_STRING, submitHost);
        parameters[6] = new Parameter("credMapXML", Constants.XSD_STRING, credMapXML);

        // The first argument is the remote operation's local name, which invokeCall joins with
        // FIPER_SERVICE_NAMESPACE to form the qualified operation name. The service's reply string
        // is returned unchanged.
        return (String)invokeCall_returnTypeString("runModelLib", username, password, parameters);
    }
    
    //*************************************************************************
    //    ResumeComponent
    //*************************************************************************
    public void resumeComponent(Context context,  String jobId,  boolean continueExecution,  String userInputXml) throws RemoteException, ServiceException
    {
        String username = context.getUser();
        String password = SimulationUtil.getUserData(context);

        resumeComponent(username, password,  jobId,  continueExecution,  userInputXml);
    }

    /**
     * This operation is void on the client side: the call declares XSD_ANY as its return type, and
     * any reply value is discarded by invokeCall_returnTypeVoid.
     */
    public void resumeComponent(String username, String password,  String jobId,  boolean continueExecution,  String userInputXml) throws RemoteException, ServiceException
    {
        Parameter[] parameters = new Parameter[3];
        parameters[0] = new Parameter("jobId", Constants.XSD_STRING, jobId);
        // The primitive boolean is autoboxed to Boolean for the value list and declared as
        // xsd:boolean, the same way getJob sends withModelXML.
        parameters[1] = new Parameter("continueExecution", Constants.XSD_BOOLEAN, continueExecution);
        parameters[2] = new Parameter("userInputXml", Constants.XSD_STRING, userInputXml);

        invokeCall_returnTypeVoid("resumeComponent", username, password, parameters);
    }
    
    //*************************************************************************
    //    CancelJob
    //*************************************************************************
    public String cancelJob(Context context,  String jobId) throws RemoteException, ServiceException
    {
        String username = context.getUser();
        String password = SimulationUtil.getUserData(context);

        return cancelJob(username, password,  jobId);
    }
    
    /**
     * Sends jobId as the only argument besides the credentials and returns the service's reply
     * string without interpreting it.
     */
    public String cancelJob(String username, String password,  String jobId) throws RemoteException, ServiceException
    {
        Parameter[] parameters = new Parameter[1];
        parameters[0] = new Parameter("jobId", Constants.XSD_STRING, jobId);

        return (String)invokeCall_returnTypeString("cancelJob", username, password, parameters);
    }

    //*************************************************************************
    //    Ping
    //*************************************************************************
    public String ping(Context context,  String msg) throws RemoteException, ServiceException
    {
        String username = context.getUser();
        String password = SimulationUtil.getUserData(context);
        
        return ping(username, password, msg);
    }
    
    /**
     * Sends only msg, with the credentials set on the Call, and returns the reply string
     * unchanged. A wrong endpoint or a rejected login shows up here as an exception, not as a
     * return value.
     */
    public String ping(String username, String password,  String msg) throws RemoteException, ServiceException
    {
        Parameter[] parameters = new Parameter[1];
        parameters[0] = new Parameter("msg", Constants.XSD_STRING, msg);

        return (String)invokeCall_returnTypeString("ping", username, password, parameters);
    }
    
    //*************************************************************************
    //    GetJob
    //*************************************************************************
    public String getJob(Context context,  String jobId,  boolean withModelXML) throws RemoteException, ServiceException
    {
        String username = context.getUser();
        String password = SimulationUtil.getUserData(context);
        
        return getJob(username, password, jobId, withModelXML);
    }
    
    public String getJob(String username, String password,  String jobId,  boolean withModelXML) throws RemoteException, ServiceException
    {
        Parameter[] parameters = new Parameter[2];
        parameters[0] = new Parameter("jobId", Constants.XSD_STRING, jobId);
        // withModelXML travels as xsd:boolean. The job description string comes back exactly as
        // the service sends it.
        parameters[1] = new Parameter("withModelXML", Constants.XSD_BOOLEAN, withModelXML);

        return (String)invokeCall_returnTypeString("getJob", username, password, parameters);
    }
    
    //*************************************************************************
    //    RunModel
    //*************************************************************************
    public String runModel(Context context,  String jobName,  byte[] modelZMFBytes,  String parmMapXML,  String logLevel,  String submitHost,  String credMapXML) throws RemoteException, ServiceException
    {
        String username = context.getUser();
        String password = SimulationUtil.getUserData(context);

        return runModel(username, password, jobName, modelZMFBytes, parmMapXML, logLevel, submitHost, credMapXML);
    }

    /**
     * runModelLib names a model by location and version, but this overload sends the model content
     * itself. modelZMFBytes is declared as XSD_BASE64, so Axis encodes the byte array as base64
     * text in the request, and the list holds six parameters instead of seven.
     */
    public String runModel(String username, String password,  String jobName,  byte[] modelZMFBytes,  String parmMapXML,  String logLevel,  String submitHost,  String credMapXML) throws RemoteException, ServiceException
    {
        Parameter[] parameters = new Parameter[6];
        parameters[0] = new Parameter("jobName", Constants.XSD_STRING, jobName);
        parameters[1] = new Parameter("modelZMFBytes", Constants.XSD_BASE64, modelZMFBytes);
        parameters[2] = new Parameter("parmMapXML", Constants.XSD_STRING, parmMapXML);
        parameters[3] = new Parameter("logLevel", Constants.XSD_STRING, logLevel);
        parameters[4] = new Parameter("submitHost", Constants.XSD_STRING, submitHost);
        parameters[5] = new Parameter("credMapXML", Constants.XSD_STRING, credMapXML);

        return (String)invokeCall_returnTypeString("runModel", username, password, parameters);
    }
    
    //*************************************************************************
    //    deleteJob
    //*************************************************************************
    public String deleteJob(Context context,  String jobId) throws RemoteException, ServiceException
    {
        String username = context.getUser();
        String password = SimulationUtil.getUserData(context);

        return deleteJob(username, password,  jobId);
    }
    
    public String deleteJob(String username, String password,  String jobId) throws RemoteException, ServiceException
    {
        // Sends jobId as the only argument. The operation name "deleteJob" is the local part
        // joined with the configured namespace.
        Parameter[] parameters = new Parameter[1];
        parameters[0] = new Parameter("jobId", Constants.XSD_STRING, jobId);

        return (String)invokeCall_returnTypeString("deleteJob", username, password, parameters);
    }
    
    /**
     * namespace holds the operation's local name, for example "cancelJob", not a namespace URI.
     * Declaring xsd:string as the return type makes Axis deserialize the reply as a String.
     */
    private String invokeCall_returnTypeString(String namespace, String username, String password, Parameter[] parameters) throws RemoteException, ServiceException
    {
        return (String)invokeCall(Constants.XSD_STRING, namespace, username, password, parameters);
    }

    /**
     * Uses XSD_ANY as the declared return type and ignores invokeCall's result. It serves
     * operations whose reply the client does not use.
     */
    private void invokeCall_returnTypeVoid(String namespace, String username, String password, Parameter[] parameters) throws RemoteException, ServiceException
    {
        invokeCall(Constants.XSD_ANY, namespace, username, password, parameters);
    }

    /**
     * Building a new Service and Call for each request means no Axis settings or credentials carry
     * over from one operation to the next.
     */
    private Object invokeCall(QName returnType, String namespace, String username, String password, Parameter[] parameters) throws RemoteException, ServiceException
    {
        Service service = new Service();
        Call call = (Call)service.createCall();
        
        call.setTargetEndpointAddress(endpointURL);
        
        call.setReturnType(returnType);
        call.setOperationName(new QName(FIPER_SERVICE_NAMESPACE, namespace));
        
        call.setUsername(username);
        call.setPassword(password);

        // A null parameter array counts as zero parameters, so the operation is invoked with no
        // arguments.
        int nparams = (parameters != null) ? parameters.length : 0;
        List<Object> paramsList = new ArrayList<Object>(nparams);
        // Declaring each parameter and collecting its value in the same pass keeps the
        // declarations and the value array aligned. Axis pairs them by position.
        for (int i = 0; i < nparams; i++)
        {
            final Parameter parameter = parameters[i];
            // Every parameter is declared IN, and none is read back as an output.
            call.addParameter(parameter.getName(), parameter.getType(), ParameterMode.IN);
            paramsList.add(parameter.getValue());
        }
        // Blocks until the reply arrives. A SOAP fault or a transport failure surfaces as
        // RemoteException, because Axis faults extend it.
        return call.invoke(paramsList.toArray());
    }

    /**
     * Holds one SOAP argument as its wire name, XML schema type and value. The constructor sets
     * all three, and no setters exist. The value is an Object so that strings, boxed booleans and
     * byte arrays fit the same type.
     */
    private static class Parameter
    {
        private String paramName;
        private QName paramType;
        private Object paramValue;

        public Parameter(String paramName, QName paramType, Object paramValue)
        {
            this.paramName = paramName;
            this.paramType = paramType;
            this.paramValue = paramValue;
        }

        public String getName()
        {
            return paramName;
        }

        public QName getType()
        {
            return paramType;
        }

        public Object getValue()
        {
            return paramValue;
        }
    }
}
