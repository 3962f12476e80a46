/*
 * Writes one class's method signatures to a JSON file and reads them back into a ClassSignature.
 * SaveSignatureToFile builds a root object whose "files" array holds a single entry with the class
 * fields and a "methods" array. LoadSignatureFromFile reads the file as text, parses it with
 * org.json and rebuilds the class and its methods from the first entry of that array. The two
 * static methods share no state and only agree on the key names.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.onpremise.agents.commons.signatures.ClassSignature;
import io.velradex.onpremise.agents.commons.signatures.MethodSignature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassSignatureSerializer 
{
	/**
	 * Throws on a null signature before any output is created, so no file is written for it.
	 * Otherwise the target file is replaced by one line of compact JSON.
	 */
	public static void SaveSignatureToFile(ClassSignature classSignature, String signatureFilename) throws Exception {
		if(classSignature == null) throw new Exception("Cannot serialize 'null' classSignature.");

		JSONObject oSig = new JSONObject();		
		JSONArray filesArray = new JSONArray();
		oSig.put("files", filesArray);
					
		JSONObject fileObject = new JSONObject();
		fileObject.put("filename", classSignature.getClassName());
		fileObject.put("sourceFile", classSignature.getSourceFile());
		fileObject.put("classPackageName", classSignature.getClassPackage());
		fileObject.put("physicalJarFilename", classSignature.getPhysicalJarPath());
					
		JSONArray methodsArray = new JSONArray();
		fileObject.put("methods", methodsArray);

		for(MethodSignature mSig : classSignature.getMethods())
		{
			JSONObject jsonSig = new JSONObject();
			jsonSig.put("elementId", mSig.getElementId());
			jsonSig.put("name", mSig.getName());
			jsonSig.put("hash", mSig.getHash());
			JSONArray position = new JSONArray();
			position.put(mSig.getStartLineNumber());
			position.put(mSig.getColumnNumber());
			jsonSig.put("position", position);

			// The two flags are written only when true, so a missing key means false; the loader
			// reads them with optBoolean and a default of false to match.
			if (mSig.isAnonymous()) jsonSig.put("isAnonymous",mSig.isAnonymous());
			if (mSig.isConstructor()) jsonSig.put("isConstructor", mSig.isConstructor());

			methodsArray.put(jsonSig);
		}

		filesArray.put(fileObject);		

		String jsonString = oSig.toString();
		// PrintWriter(String) creates or truncates the file, and a FileNotFoundException from it
		// leaves this method through its throws clause.
		PrintWriter out = new PrintWriter(signatureFilename);
		out.println(jsonString);
		out.close();
	}

	/**
	 * Rejoins the file's lines with the platform line separator, which gives the JSON parser the
	 * same content in a single string.
	 */
	private static String readFile(String file) throws IOException
	{
		FileReader fileReader = new FileReader(file);
		BufferedReader reader = new BufferedReader(fileReader);
		String line = null;
		StringBuilder stringBuilder = new StringBuilder();
		String ls = System.getProperty("line.separator");

		while((line = reader.readLine()) != null) {
			stringBuilder.append(line);
			stringBuilder.append(ls);
		}

		reader.close();
		fileReader.close();				

		return stringBuilder.toString();
	}

	/**
	 * Returns null when the file does not exist, when "files" is empty, or when reading raises an
	 * IOException. Malformed JSON or a missing required key raises org.json's unchecked
	 * JSONException, which is not caught here.
	 */
	public static ClassSignature LoadSignatureFromFile(String signatureFilename)
	{
		if(!new File(signatureFilename).exists())
		{			
			return null;
		}

		try
		{
			String jsonText = readFile(signatureFilename);
		
			JSONObject obj = new JSONObject(jsonText);

			JSONArray filesArray = obj.getJSONArray("files");

			if(filesArray.length() == 0)
			{
				return null;
			}

			// Only the first entry is read, which matches SaveSignatureToFile writing exactly one.
			JSONObject fileObject = filesArray.getJSONObject(0);
			JSONArray jsonMethods = fileObject.getJSONArray("methods");

			ClassSignature classSig = new ClassSignature();

            // Of the file fields, only the class name and the jar path are restored; getString
            // throws if either key is absent.
            classSig.setClassName(fileObject.getString("filename"));
            classSig.setPhysicalJarPath(fileObject.getString("physicalJarFilename"));

			List<MethodSignature> methodSignatures = new ArrayList<MethodSignature>();

			for(int i=0; i < jsonMethods.length(); i++)
			{
				JSONObject methodJsonSig = jsonMethods.getJSONObject(i);
				
                MethodSignature mSig = new MethodSignature();
				mSig.setElementId(methodJsonSig.getString("elementId"));
				mSig.setName(methodJsonSig.getString("name"));
				mSig.setHash(methodJsonSig.getString("hash"));

				JSONArray position = methodJsonSig.getJSONArray("position");

				// "position" holds [line, column] as written by the saver; only the line at index
				// 0 is read back.
				Integer lineNumber = new Integer(position.getInt(0));
				mSig.setStartLineNumber(lineNumber);

				boolean isConstructor = methodJsonSig.optBoolean("isConstructor", false);

				if(isConstructor)
				{
					mSig.setConstructor(isConstructor);
				}

				boolean isAnonymous = methodJsonSig.optBoolean("isAnonymous", false);

				if(isAnonymous)
				{
					mSig.setAnonymous(isAnonymous);
				}

				methodSignatures.add(mSig);
			}

            classSig.getMethods().addAll(methodSignatures);
			return classSig;
		}
		catch(IOException e)
		{
            e.printStackTrace();
			return null;
        }
	}
}
