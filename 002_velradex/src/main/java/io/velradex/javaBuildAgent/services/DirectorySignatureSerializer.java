/*
 * Writes the signatures of a whole set of classes to one JSON file and rebuilds them from it.
 * saveSignatureToFile turns each ClassSignature in DirectorySignature.Files into an entry of a
 * "files" array, with its class name, jar path and a "methods" array. LoadSignatureFromFile reads
 * the text back and adds one ClassSignature per entry to a new DirectorySignature, in file order.
 * The key names match those ClassSignatureSerializer uses for its single-class files.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.DirectorySignature;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;
import io.velradex.onpremise.agents.commons.signatures.MethodSignature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectorySignatureSerializer
{
	/**
	 * Replaces the target file with one line of compact JSON. If the file cannot be created, the
	 * FileNotFoundException is rethrown unchecked.
	 */
	public void saveSignatureToFile(DirectorySignature dSignature, String signatureFilename)
	{		
		JSONObject jsonSignature = new JSONObject();
		JSONArray filesArray = new JSONArray();
		jsonSignature.put("files", filesArray);

		// Entries keep the list order, so loading them back yields the classes in the same
		// sequence.
		for(int i=0; i<dSignature.Files.size(); i++)
		{
			ClassSignature cSig = dSignature.Files.get(i);

			JSONObject fileObject = new JSONObject();
			fileObject.put("filename", cSig.getClassName());
			fileObject.put("physicalJarFilename", cSig.getPhysicalJarPath());
						
			JSONArray methodsArray = new JSONArray();
			fileObject.put("methods", methodsArray);

			for(MethodSignature mSig : cSig.getMethods())
			{
				JSONObject jsonSig = new JSONObject();
				jsonSig.put("elementId", mSig.getElementId());
				jsonSig.put("name", mSig.getName());
				jsonSig.put("hash", mSig.getHash());
				JSONArray position = new JSONArray();
				position.put(mSig.getStartLineNumber());
				position.put(mSig.getColumnNumber());
				jsonSig.put("position", position);

				// Flags are written only when true; the loader's optBoolean default of false
				// restores the omitted ones.
				if (mSig.isAnonymous()) jsonSig.put("isAnonymous",mSig.isAnonymous());
				if (mSig.isConstructor()) jsonSig.put("isConstructor", mSig.isConstructor());

				methodsArray.put(jsonSig);
			}

			filesArray.put(fileObject);
		}

		String jsonString = jsonSignature.toString();
		PrintWriter out;
		try 
		{
			// PrintWriter(String) creates the file or truncates an existing one.
			out = new PrintWriter(signatureFilename);
			out.println(jsonString);
			out.close();
		} 
		catch (FileNotFoundException e) 
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Joins the file's lines with the platform separator into one string for the JSON parser.
	 */
	private String readFile(String file) throws IOException {
		FileReader fileReader = new FileReader(file);
		BufferedReader reader = new BufferedReader(fileReader);
		String line = null;
		StringBuilder stringBuilder = new StringBuilder();
		String ls = System.getProperty("line.separator");

		while ((line = reader.readLine()) != null) {
		    stringBuilder.append(line);
		    stringBuilder.append(ls);
		}

		reader.close();
		fileReader.close();				

		return stringBuilder.toString();
	}

	/**
	 * Returns null only when the file does not exist. An empty "files" array gives an empty
	 * DirectorySignature, and malformed JSON or a missing required key throws org.json's unchecked
	 * JSONException.
	 */
	public DirectorySignature LoadSignatureFromFile(String signatureFilename) throws IOException
	{
		if(!new File(signatureFilename).exists())
		{			
			return null;
		}
		
		DirectorySignature dSig = new DirectorySignature();

		String jsonText = readFile(signatureFilename);
		
		JSONObject obj = new JSONObject(jsonText);

		JSONArray filesArray = obj.getJSONArray("files");

		for(int i=0; i < filesArray.length(); i++)
		{
			JSONObject fileObject = filesArray.getJSONObject(i);
			JSONArray jsonMethods = fileObject.getJSONArray("methods");

			ClassSignature classSig = new ClassSignature();

            // Only the class name and the jar path are read from each entry; getString throws if
            // either key is absent.
            classSig.setClassName(fileObject.getString("filename"));
            classSig.setPhysicalJarPath(fileObject.getString("physicalJarFilename"));

			List<MethodSignature> methodSignatures = new ArrayList<MethodSignature>();

			for(int j=0; j < jsonMethods.length(); j++)
			{
				JSONObject methodJsonSig = jsonMethods.getJSONObject(j);
				
                MethodSignature mSig = new MethodSignature();
				mSig.setElementId(methodJsonSig.getString("elementId"));
				mSig.setName(methodJsonSig.getString("name"));
				mSig.setHash(methodJsonSig.getString("hash"));

				JSONArray position = methodJsonSig.getJSONArray("position");

				// "position" is [line, column] as written by the saver; only the start line at
				// index 0 is read back.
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

			dSig.Files.add(classSig);
		}

		return dSig;
	}
}
