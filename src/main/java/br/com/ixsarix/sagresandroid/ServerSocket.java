/*
 * Runs one request against a server, picked by the integer "funcao" extra. The socket handlers
 * return the outcome to the launching screen through setResult, always with a boolean "sucesso"
 * and a text "mensagem", and then finish. onCreate only copies the launch extras into fields, and
 * onResume starts the work once, guarded by the static vFirstTime flag. When aplicativoComunicacao
 * is 2, the request becomes a REST URL, plus a JSON body for orders, bill closing and quick
 * registration, handed to an HttpRequest object. Otherwise a TCP socket is opened, and one Do
 * handler exchanges CRLF-terminated text lines that begin with a two-character command code. The
 * table handlers rebuild local SQLite tables inside one transaction, while the others turn
 * fixed-width reply lines into result extras.
 */
package br.com.ixsarix.sagresandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each socket handler sets a result code of RESULT_FIRST_USER plus the function number minus one:
 * function 1 gives RESULT_FIRST_USER, 2 gives +1, 7 gives +6 and 15 gives +14. The two
 * connection-failure branches in onResume always use plain RESULT_FIRST_USER, whatever the
 * function.
 */
public class ServerSocket extends Activity {

	/**
	 * Static, so it is shared by every instance of this activity and outlives any one of them.
	 * onResume clears it before starting work, so a later resume of the same screen does not start
	 * a second request. Every socket handler and both connection-failure branches set it back to
	 * true just before finish, so the next launch runs again.
	 */
	static boolean vFirstTime = true;
	
	/**
	 * Host and port for both transports, copied from the "ip" and "porta" extras in onCreate. The
	 * port defaults to 50001 when the extra is absent.
	 */
	String vIpServidor;
	int vPortaServidor;
	/**
	 * Chooses the operation in both switch statements in onResume and picks the result code
	 * offset. Defaults to 1 (general settings) when the extra is absent.
	 */
	int vFuncao;
	
	/**
	 * Selects between two dialects of the socket protocol. 1 uses one set of command codes and the
	 * wider record layouts. Any other value uses the alternative codes and shorter layouts, and
	 * DoRetInformacoes fills most settings with fixed defaults.
	 */
	int vSoftwareAutomacao = 1;
	/**
	 * Only the value 2 switches onResume to the REST path; every other value, including the
	 * default 1, uses the raw socket.
	 */
	int vAplicativoComunicacao = 1;
	
	/**
	 * When 1, DoEnviarPedido appends a 20-character password field to the order header line. The
	 * field is taken only from the launching intent.
	 */
	int vPedirSenhaClienteAtId = 0;
	
	/**
	 * The launching intent, kept so that handlers can read per-item extras long after onCreate.
	 * DoRetInformacoes, DoRetornarStatusMesas and the failure branches declare a local Intent with
	 * the same name for their reply, which hides this field inside them. The handlers that need
	 * launch data name their reply intent differently.
	 */
	Intent intent;
	
	/**
	 * Set only in the socket branch of onResume. Each Do handler writes commands through
	 * vOutStream and reads replies through vInStream, then closes all three on its normal path.
	 * FecharSocketAposErro closes them after an exception.
	 */
	private Socket vSocket = null;
	private DataOutputStream vOutStream;
	private DataInputStream vInStream;
	
	private ProgressDialog dialog;

	/**
	 * The title view is set per function in onResume, and the message view is updated at each
	 * request and wait step of a handler.
	 */
	TextView vTextViewTitulo = null;
	TextView vTextViewMensagem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only reads the layout and the launch extras here; no network work starts until onResume.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.serversocket);
        
        vTextViewTitulo = (TextView) findViewById(R.id.textViewTitulo);
        vTextViewMensagem = (TextView) findViewById(R.id.textViewMensagem);
        
        intent = getIntent();
        vIpServidor = intent.getStringExtra("ip");
        // Each extra has a default, so a caller may omit any of them except "ip", which stays null
        // when absent.
        vPortaServidor = intent.getIntExtra("porta", 50001);
        vFuncao = intent.getIntExtra("funcao", 1);
        vSoftwareAutomacao = intent.getIntExtra("softwareAutomacao", 1);
        vAplicativoComunicacao = intent.getIntExtra("aplicativoComunicacao", 1);
        vPedirSenhaClienteAtId = intent.getIntExtra("pedirSenhaClienteAtId", 0);
    }

    // Back is ignored while the call runs: the screen closes by itself with the reply or the
    // error, which every caller reads.
    @Override
    public void onBackPressed() {
    }

    // After an error the socket is closed, and its streams with it; a failure to close is ignored.
    private void FecharSocketAposErro() {
    	try {
    		vSocket.close();
    	} catch (Exception e) {}
    }

    @Override
    public void onResume() {
    	// The request is started from onResume rather than onCreate, and the vFirstTime check
    	// limits it to the first resume after launch.
    	super.onResume();
    	
    	if (vFirstTime) {
    		vFirstTime = false;
    		
    		// Only a value of 2 selects the REST branch; anything else falls to the socket branch
    		// below.
    		boolean vComRestServer = (vAplicativoComunicacao == 2);

    		if (vComRestServer == true) {
    			long vProdutoId;
    			String vURL = "http://" +  vIpServidor + ":" + vPortaServidor + "/datasnap/rest/TServerMethods/";
    			
    			switch (vFuncao) {
    			   case 1:
    			     // Unlike the socket branch, case 1 here leaves the title text unchanged. Each
    			     // HttpRequest receives this activity, the full URL, a body string that is
    			     // empty for the read-only functions, and the function number.
    			     HttpRequest vHttpRequestConfiguracoesColetores = new HttpRequest(this, vURL + "configuracoescoletores", "", vFuncao);
    			     vHttpRequestConfiguracoesColetores.execute();
    			     break;
    			     
   				   case 2:
      			     vTextViewTitulo.setText("Atualizar Produtos");

      			     HttpRequest vHttpRequestAtualizarProdutos = new HttpRequest(this, vURL + "produtoscoletores", "", vFuncao);
      			     vHttpRequestAtualizarProdutos.execute();
      			     break;
      			     
    			   case 3:
         			   vTextViewTitulo.setText("Atualizar Atendentes");
         			   
         			   HttpRequest vHttpRequestAtualizarAtendentes = new HttpRequest(this, vURL + "atendentescoletores", "", vFuncao);
         			   vHttpRequestAtualizarAtendentes.execute();
       			       break;
         			  
    			   case 4:
        			   vTextViewTitulo.setText("Atualizar Grupos");
         			   
          			   HttpRequest vHttpRequestAtualizarGrupos = new HttpRequest(this, vURL + "gruposcoletores" , "", vFuncao);
          			   vHttpRequestAtualizarGrupos.execute();
          			   break;
    			       
    			   case 5:
         			   vTextViewTitulo.setText("Atualizar Observações");
         			   
           			   HttpRequest vHttpRequestAtualizarObservacoes = new HttpRequest(this, vURL + "obsprodutoscoletores", "", vFuncao);
           			   vHttpRequestAtualizarObservacoes.execute();
         		       break;
         		       
    			   case 6:
        			   vTextViewTitulo.setText("Atualizar Obs.de Grupos");
        			   
          			   HttpRequest vHttpRequestAtualizarObsGrupos = new HttpRequest(this, vURL + "obsgruposcoletores", "", vFuncao);
          			   vHttpRequestAtualizarObsGrupos.execute();
        		       break;
        		  
    			   case 7:
    				   vTextViewTitulo.setText("Enviando Pedido...");
    				   
    				   // Starts empty so that, if building the JSON throws, the request is still
    				   // sent, with an empty body.
    				   String vContent = "";
    				   
    				   // Header values come from the launching intent, and numProdutosInseridos
    				   // says how many numbered item groups the caller stored.
    				   int vNumMesa = intent.getIntExtra("numMesa", 0);
    				   int vAtendenteId = intent.getIntExtra("atendenteId", 0);
    				   int vEntregarEm = intent.getIntExtra("entregarEm", 0);
    				   String vSubIdentificacao = intent.getStringExtra("subIdentificacao");
    				   String vSenha = intent.getStringExtra("senha");
    				   String vLancamentoGuidId = intent.getStringExtra("lancamentoGuidId");
    				   int vNumTentativasEnvio = intent.getIntExtra("numTentativasEnvio", 1);
    				   int vNumProdutosInseridos = intent.getIntExtra("numProdutosInseridos", 0);

    				   // The body takes the shape {"LancarPedido": {header fields...,
    				   // "ItensPedido": [item objects]}}, assembled from these three objects.
    				   JSONObject json = new JSONObject();
    				   JSONObject jsonDados = new JSONObject();
    				   JSONArray jsonItensPedido = new JSONArray();
    				   
    				   try {
    					   jsonDados.put("Identificacao", vNumMesa);
    					   jsonDados.put("SubIdentificacao", vSubIdentificacao);
    					   jsonDados.put("Senha", vSenha);
    					   jsonDados.put("LancamentoGuidId", vLancamentoGuidId);
    					   jsonDados.put("NumTentativasEnvio", vNumTentativasEnvio);
    					   jsonDados.put("AtendenteId", vAtendenteId);
    				       jsonDados.put("EntregarEm", vEntregarEm);

    				       // Item extras use 1-based suffixes: with numProdutosInseridos 2, the
    				       // loop reads "produtoId1", "codigo1" and so on, then the same keys
    				       // ending in 2. A count of 0 sends an empty ItensPedido array.
    				       for (int cont = 0; cont < vNumProdutosInseridos; cont++) {
        					   // Read as an int extra and widened into the long declared at the
        					   // top of the REST branch. Cases 7 and 12 both reuse that variable.
        					   vProdutoId = intent.getIntExtra("produtoId" + String.valueOf(cont+1), 0);
      					       String vCodigoProduto = intent.getStringExtra("codigo" + String.valueOf(cont+1));
      					       double vQtd = intent.getDoubleExtra("qtd" + String.valueOf(cont+1), 0.0);
        					   
      					       // The five observation ids and the position are also read as int
      					       // extras and widened to long before going into the JSON.
      					       long vObs1Id = intent.getIntExtra("obs1Id" + String.valueOf(cont+1), 0);
      					       long vObs2Id = intent.getIntExtra("obs2Id" + String.valueOf(cont+1), 0);
      					       long vObs3Id = intent.getIntExtra("obs3Id" + String.valueOf(cont+1), 0);
      					       long vObs4Id = intent.getIntExtra("obs4Id" + String.valueOf(cont+1), 0);
      					       long vObs5Id = intent.getIntExtra("obs5Id" + String.valueOf(cont+1), 0);
						      
      					       String vDescrObs1 = intent.getStringExtra("descrObs1" + String.valueOf(cont+1));
      					       String vDescrObs2 = intent.getStringExtra("descrObs2" + String.valueOf(cont+1));
      					       String vDescrObs3 = intent.getStringExtra("descrObs3" + String.valueOf(cont+1));
      					       String vDescrObs4 = intent.getStringExtra("descrObs4" + String.valueOf(cont+1));
      					       String vDescrObs5 = intent.getStringExtra("descrObs5" + String.valueOf(cont+1));
      					     
      					       // Each item object repeats the same key set, with Obs01 to Obs05
      					       // paired as id and description, plus Posicao.
      					       long vPosicao = intent.getIntExtra("posicao" + String.valueOf(cont+1), 0);
      					       
      					       JSONObject jsonDadosItensPedido = new JSONObject();
      					       
      					       jsonDadosItensPedido.put("CodigoProduto", vCodigoProduto);
      					       jsonDadosItensPedido.put("ProdutoId", vProdutoId);
      					       jsonDadosItensPedido.put("Qtd", vQtd);
      					       jsonDadosItensPedido.put("Obs01Id", vObs1Id);
      					       jsonDadosItensPedido.put("DescrObs01", vDescrObs1);
      					       jsonDadosItensPedido.put("Obs02Id", vObs2Id);
      					       jsonDadosItensPedido.put("DescrObs02", vDescrObs2);
      					       jsonDadosItensPedido.put("Obs03Id", vObs3Id);
      					       jsonDadosItensPedido.put("DescrObs03", vDescrObs3);
      					       jsonDadosItensPedido.put("Obs04Id", vObs4Id);
      					       jsonDadosItensPedido.put("DescrObs04", vDescrObs4);
      					       jsonDadosItensPedido.put("Obs05Id", vObs5Id);
      					       jsonDadosItensPedido.put("DescrObs05", vDescrObs5);
      					       jsonDadosItensPedido.put("Posicao", vPosicao);
      					       
      					       jsonItensPedido.put(jsonDadosItensPedido);
        				   }
        				     
        				   jsonDados.put("ItensPedido", jsonItensPedido);
        				   // Builds the outer wrapper only after the items array is attached, so a
        				   // JSONException at any step leaves vContent empty.
        				   json.put("LancarPedido", jsonDados);

        				   vContent = json.toString();
    				   } catch (JSONException ex) {
    					   ex.printStackTrace();
    				   }
    				   
    				   HttpRequest vHttpRequestEnviarPedido = new HttpRequest(this, vURL + "enviarpedido", vContent, vFuncao);
    				   vHttpRequestEnviarPedido.execute();
    			       break;
       		   
       			   case 8:
           			   vTextViewTitulo.setText("Fechando Conta...");
           			   
           			   // Cases 8, 10 and 15 reassign variables declared in case 7. Java scopes
           			   // those declarations to the whole switch, so moving or renaming them in
           			   // case 7 breaks the later cases.
           			   vContent = "";
    				   
    				   vNumMesa = intent.getIntExtra("numMesa", 0);
    				   vAtendenteId = intent.getIntExtra("atendenteId", 0);
    				   vEntregarEm = intent.getIntExtra("entregarEm", 0);
    				   
    				   // Defaults to one person when the caller gives no count.
    				   int vNumPessoas = intent.getIntExtra("numPessoas", 1);

    				   json = new JSONObject();
    				   jsonDados = new JSONObject();
    				   
    				   try {
    					   jsonDados.put("Identificacao", vNumMesa);
    					   jsonDados.put("AtendenteId", vAtendenteId);
    				       jsonDados.put("EntregarEm", vEntregarEm);
      					   // The body is {"FecharConta": {Identificacao, AtendenteId, EntregarEm,
      					   // NumPessoas}}, sent to the "fecharconta" method.
      					   jsonDados.put("NumPessoas", vNumPessoas);

      					   json.put("FecharConta", jsonDados);
        				   vContent = json.toString();
    				   } catch (JSONException ex) {
    					   ex.printStackTrace();
    				   }
    				   HttpRequest vHttpRequestFecharConta = new HttpRequest(this, vURL + "fecharconta", vContent, vFuncao);
    				   vHttpRequestFecharConta.execute();
    				   break;
       		 
    			   case 10:
    				   vTextViewTitulo.setText("Conferindo Pedido...");
    				   
    				   vNumMesa = intent.getIntExtra("numMesa", 0);
    				   vAtendenteId = intent.getIntExtra("atendenteId", 0);
    				   
    				   // Table and attendant travel as path segments instead of a body: table 12
    				   // and attendant 3 give ".../conferirpedidocoletores/12/3".
    				   HttpRequest vHttpRequestConferirPedido = new HttpRequest(this, vURL + "conferirpedidocoletores/" + vNumMesa + "/" + String.valueOf(vAtendenteId), "", vFuncao);				       
    				   vHttpRequestConferirPedido.execute();
    				   break;
    				   
    			   case 11:
    				   vTextViewTitulo.setText("Retornando Status das Mesas...");
    				   
    				   HttpRequest vHttpRequestStatusMesas = new HttpRequest(this, vURL + "statusmesas", "", vFuncao);
    				   vHttpRequestStatusMesas.execute();
    				   break;
    				   
    			   case 12:
    				   vTextViewTitulo.setText("Retornando Consulta de Preço...");
    				   
    				   // The product id becomes the last path segment of "precoprodutos", so the
    				   // request has no body.
    				   vProdutoId = intent.getIntExtra("produtoId", 0);
    				   
    				   HttpRequest vHttpRequestPrecoProdutos = new HttpRequest(this, vURL + "precoprodutos/" + vProdutoId, "", vFuncao);
    				   vHttpRequestPrecoProdutos.execute();
    				   break;
    				   
    			   case 13:
    				   vTextViewTitulo.setText("Retornando Status do Pedido...");
    				   
    				   vNumMesa = intent.getIntExtra("numMesa", 0);
    				   
    				   // Only the table number is sent, as the single path segment of the
    				   // order-status method.
    				   HttpRequest vHttpRequestStatusPedido = new HttpRequest(this, vURL + "consultarstatuspedidocoletores/" + vNumMesa, "", vFuncao);
    				   vHttpRequestStatusPedido.execute();
    				   break;
    				   
    			   case 14:
    				   vTextViewTitulo.setText("Retornando Dados do Cliente p/Cad.Rápido...");
    				   
    				   // The client code string is appended to the path as given, with no encoding
    				   // applied here.
    				   String vCodigoCliente = intent.getStringExtra("codigoCliente");

    				   HttpRequest vHttpRequestDadosCliente = new HttpRequest(this, vURL + "retornardadosclientecadastrorapidocoletores/" + vCodigoCliente, "", vFuncao);
    			       vHttpRequestDadosCliente.execute();
    			       break;
    			       
    			   case 15:
    				   vTextViewTitulo.setText("Inserindo At.Id...");
    				   
    				   vContent = "";
    				   
    				   // Reuses the case 7 header fields, but without a password, and adds the
    				   // quick-registration client fields under the wrapper key
    				   // "IncluirAtIdComCadastroRapido".
    				   vNumMesa = intent.getIntExtra("numMesa", 0);

    				   vSubIdentificacao = intent.getStringExtra("subIdentificacao");
    				   vLancamentoGuidId = intent.getStringExtra("lancamentoGuidId");
    				   vNumTentativasEnvio = intent.getIntExtra("numTentativasEnvio", 1);
    				   vAtendenteId = intent.getIntExtra("atendenteId", 0);
    				   vEntregarEm = intent.getIntExtra("entregarEm", 0);

    				   vCodigoCliente = intent.getStringExtra("codigoCliente");
    				   String vNomeCliente = intent.getStringExtra("nomeCliente");
    				   String vDDD = intent.getStringExtra("DDD");
    				   String vTelefone = intent.getStringExtra("telefone");
    				   String vCPF = intent.getStringExtra("cpf");
    				   String vRG = intent.getStringExtra("rg");
    				   String vDataNascimento = intent.getStringExtra("dataNascimento");
    				   String vEMail = intent.getStringExtra("eMail");

    				   // String extras that were never set come back null, and JSONObject.put with
    				   // a null value removes or omits that key, so missing client fields do not
    				   // appear in the body.
    				   String vObsCliente = intent.getStringExtra("obsCliente");

    				   json = new JSONObject();
     				   jsonDados = new JSONObject();
      				   
      				   try {
       					   jsonDados.put("Identificacao", vNumMesa);
       					   jsonDados.put("SubIdentificacao", vSubIdentificacao);
       					   jsonDados.put("LancamentoGuidId", vLancamentoGuidId);
       					   jsonDados.put("NumTentativasEnvio", vNumTentativasEnvio);
       					   jsonDados.put("AtendenteId", vAtendenteId);
       				       jsonDados.put("EntregarEm", vEntregarEm);

       					   jsonDados.put("CodigoCliente", vCodigoCliente);
       					   jsonDados.put("NomeCliente", vNomeCliente);
       					   jsonDados.put("DDD", vDDD);
       					   jsonDados.put("Telefone", vTelefone);
       					   jsonDados.put("CPF", vCPF);
       					   jsonDados.put("RG", vRG);
       					   jsonDados.put("DataNascimento", vDataNascimento);
       					   jsonDados.put("eMail", vEMail);

      				       jsonDados.put("ObsCliente", vObsCliente);

      				       json.put("IncluirAtIdComCadastroRapido", jsonDados);
      				       
           				   vContent = json.toString();
       				   } catch (JSONException ex) {
       					   ex.printStackTrace();
       				   }
      				   
    				   HttpRequest vHttpRequestEnviarAtId = new HttpRequest(this, vURL + "incluiratidcomcadastrorapido", vContent, vFuncao);				       
                       vHttpRequestEnviarAtId.execute();
				       break;
				    			     
    			}  // switch 
    		} else {		
	    		try {
	    	        // An unconnected socket is created first so that TCP_NODELAY can be set and
	    	        // connect can be given its own timeout.
	    	        vSocket = new Socket();  
	    	        SocketAddress address = new InetSocketAddress(vIpServidor, vPortaServidor);
	    	        
	    		    // Disables Nagle batching, so each short command line goes out as soon as it
	    		    // is flushed instead of waiting to be combined with later data.
	    		    vSocket.setTcpNoDelay(true);

	    		    // conexão com timeout de 5 segundos
	    		    vSocket.connect(address, 5000); 

	    		    // Both streams wrap the socket streams directly. Closing any one of the three
	    		    // later closes the connection for all.
	    		    vOutStream = new DataOutputStream(vSocket.getOutputStream());
	    		    vInStream = new DataInputStream(vSocket.getInputStream());
	    			
	    	      } catch(Exception e) {
	    	        // Any failure while resolving, connecting or opening the streams is folded
	    	        // into a null socket, which sends control to the failure branch below.
	    	        vSocket = null;
	    	      }
	    	      
	    	      if (vSocket != null) {
	    	        if (vSocket.isConnected()) {
			            // Function numbers without a case, such as 9, start no handler.
			            switch (vFuncao) {
				           case 1:
				             vTextViewTitulo.setText("Configurações Gerais");
				             DoRetInformacoes();
				             break;
				             
			    		   case 2:
				   			  vTextViewTitulo.setText("Atualizar Produtos");
			    			  DoAtualizarProdutos();
							  break;
							  
			    		   case 3:
			       			   vTextViewTitulo.setText("Atualizar Atendentes");
			         		   DoAtualizarAtendentes();
			       		       break;
			         		 
			    		   case 4:
			        		   vTextViewTitulo.setText("Atualizar Grupos");
			         		   DoAtualizarGrupos();
			         		   break;
			    		       
			    		   case 5:
			         		   vTextViewTitulo.setText("Atualizar Observações");
			         		   DoAtualizarObservacoes();
			         		   break;
		         		       
			    		   case 6:
			        		   vTextViewTitulo.setText("Atualizar Obs.de Grupos");
			         		   DoAtualizarObsGrupos();
			         		   break;
			         		   
			    		   case 7:
			    			   vTextViewTitulo.setText("Enviando Pedido...");
			         		   DoEnviarPedido();
			         		   break;
			         		   
			    		   case 8:
			    			   vTextViewTitulo.setText("Fechando Conta...");
			         		   DoFecharConta();
			         		   break;
			         		   
			    		   case 10:
			    			   vTextViewTitulo.setText("Conferindo Pedido...");
			         		   DoConferirPedido();
			         		   break;
			         		   
			    		   case 11:
			    			   vTextViewTitulo.setText("Retornando Status das Mesas...");
			         		   DoRetornarStatusMesas();
			         		   break;
			         		   
			    		   case 12:
			    			   vTextViewTitulo.setText("Retornando Consulta de Preço...");
			         		   DoConsultarPreco();
			         		   break;
			         		   
			    		   case 13:
			    			   vTextViewTitulo.setText("Retornando Status do Pedido...");
			         		   DoConsultarStatusPedido();
			         		   break;
			         		   
			    		   case 14:
			    			   vTextViewTitulo.setText("Retornando Dados do Cliente p/Cad.Rápido...");
			         		   DoRetDadosClienteCadRapido();
			      			   break;
					    			     
				           case 15:
				        	   vTextViewTitulo.setText("Incluindo At.Id.c/Cad.Rápido...");
				      		   DoIncluirAtIdComCadRapido();
				      		   break;
				               
			            }  // switch
	    	        }
	    	        else {
	    	        	// A socket that is not null but reports no connection gets the same
	    	        	// failure result as a null one.
	    	        	String vMensagem = "Erro na tentativa de se conectar ao servidor!";
	
	    	       		// This local reply intent hides the launch intent field inside this block.
	    	       		Intent intent = new Intent();
	    	    		intent.putExtra("sucesso", false);
	    	    		intent.putExtra("mensagem", vMensagem);
	    	    		
	    	    	    Toast.makeText(ServerSocket.this, vMensagem, Toast.LENGTH_SHORT).show();
	
	    	    	    // Connection failures always report plain RESULT_FIRST_USER, not the
	    	    	    // per-function offset the handlers use.
	    	    	    setResult(Activity.RESULT_FIRST_USER, intent);

	    	    	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
	    				finish();
	    	        }
	    	      }
	    	      else {
	    	        	String vMensagem = "Erro na tentativa de se conectar ao servidor!";
	
	    	       		Intent intent = new Intent();
	    	    		intent.putExtra("sucesso", false);
	    	    		intent.putExtra("mensagem", vMensagem);
	    	    		
	    	    	    Toast.makeText(ServerSocket.this, vMensagem, Toast.LENGTH_SHORT).show();
	
	    	    	    setResult(Activity.RESULT_FIRST_USER, intent);

	    	    	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
	    				finish();
	    	      }
			}
    	}
    }
    
	/**
	 * Fetches one fixed-width settings line and copies it into result extras. It sends 29 in
	 * dialect 1 or 26 otherwise, reads one line, parses it, then sends 22 and waits for one more
	 * line before closing. A reply shorter than the layout, a null reply or a non-digit field
	 * throws, and the handler reports failure.
	 */
	private void DoRetInformacoes() {
    	String vStr;
		boolean vSucesso = false;
		
		Intent intent = new Intent();

    	try {
			vTextViewMensagem.setText("Pedindo para servidor retornar configurações gerais...");
			// The two dialects differ only in the request code here; the reply layouts below
			// differ much more.
			if (vSoftwareAutomacao == 1)
				vOutStream.writeBytes("29" + "\r\n");
			else
				vOutStream.writeBytes("26" + "\r\n");
			vOutStream.flush();

			vTextViewMensagem.setText("Aguardando servidor retornar configurações gerais...");
			// DataInputStream.readLine turns each byte into one char up to CR, LF or CRLF. It
			// returns null at end of stream, which then fails in substring below.
			vStr = vInStream.readLine();

			int vIsMesa;
			int vAmbos;
			int vNumMesaInicial;
			int vNumMesaFinal;
			int vNumFichaInicial;
			int vNumFichaFinal;
			int vDigitoVerificadorAtId;
			int vOrdemProdutos;
			int vOrdemGrupos;
			int vDescrCompletaProdutos;
			int vCodBarrasBalancaPorPeso;
			int vNumDigitosCodProdBalanca;
			int vObsDesabilitadaProdComCodigo;
			int vNumSegundosParaEnviarPedido;
			int vNumSegundosParaResumoPedido;
			String vSenhaConfiguracoesEspeciais;
			int vUsarPosicaoMesas;
			int vNumColunasGrupos;
			int vUsarSubIdentificacao;
			int vFormaExibicaoConferencia;
			int vExibirMenuPrincipalBotaoLancarPedido;
			int vExibirMenuPrincipalBotaoFecharConta;
			int vExibirMenuPrincipalBotaoConferirPedido;
			int vExibirMenuPrincipalBotaoStatusMesas;
			int vExibirMenuPrincipalBotaoConsultarPrecos;
			int vUsarDescricaoFicha;
			int vModuloCadastroRapido;
			int vModuloRecebimento;
			int vChecarStatusPedido;
			int vFiltrarProdutos;
			int vUsarAgrupamento;
			int vUsarCameraLeitorCodBarrasProdutos;
			int vUsarCameraLeitorCodBarrasIdent;

			int vCadRapidoCliCampoTelefone;
			int vCadRapidoCliCampoDDD;
			int vCadRapidoCliCampoDataNasc;
			int vCadRapidoCliCampoCPF;
			int vCadRapidoCliCampoRG;
			int vCadRapidoCliCampoeMail;
			int vCadRapidoCliCampoObs;
			int vCadRapidoCliCodApenasNumeros;
			int vPedirSenhaClienteAtId;

			// Dialect 1 reads all 91 positions, so the line must be at least 91 characters long.
			// Numeric fields are zero-padded digits: substring(2, 8) of "000015" gives
			// NumMesaInicial 15.
			if (vSoftwareAutomacao == 1) {
				vIsMesa = Integer.parseInt(vStr.substring(0, 1));  // IsMesa
				vAmbos = Integer.parseInt(vStr.substring(1, 2));   // Ambos
				// Table and ticket ranges are four 6-digit fields at positions 2–26. Most later
				// fields are single digits used as flags or small options.
				vNumMesaInicial = Integer.parseInt(vStr.substring(2, 8));
				vNumMesaFinal = Integer.parseInt(vStr.substring(8, 14));
				vNumFichaInicial = Integer.parseInt(vStr.substring(14, 20));
				vNumFichaFinal = Integer.parseInt(vStr.substring(20, 26));
				vDigitoVerificadorAtId = Integer.parseInt(vStr.substring(26, 27));
				vOrdemProdutos = Integer.parseInt(vStr.substring(27, 28));
				vOrdemGrupos = Integer.parseInt(vStr.substring(28, 29));
				vDescrCompletaProdutos = Integer.parseInt(vStr.substring(29, 30));
				vCodBarrasBalancaPorPeso = Integer.parseInt(vStr.substring(30, 31));
				vNumDigitosCodProdBalanca = Integer.parseInt(vStr.substring(31, 32));
				vObsDesabilitadaProdComCodigo = Integer.parseInt(vStr.substring(32, 33));
				// Two 6-digit second counts sit at positions 33–45.
				vNumSegundosParaEnviarPedido = Integer.parseInt(vStr.substring(33, 39));
				vNumSegundosParaResumoPedido = Integer.parseInt(vStr.substring(39, 45));
				// The only text field is a 20-character block at positions 45–65. It is trimmed,
				// so trailing padding is dropped.
				vSenhaConfiguracoesEspeciais = vStr.substring(45, 65).trim();
				vUsarPosicaoMesas = Integer.parseInt(vStr.substring(65, 66));
				vNumColunasGrupos = Integer.parseInt(vStr.substring(66, 67));
				vUsarSubIdentificacao = Integer.parseInt(vStr.substring(67, 68));
				vFormaExibicaoConferencia = Integer.parseInt(vStr.substring(68, 69));
				vExibirMenuPrincipalBotaoLancarPedido = Integer.parseInt(vStr.substring(69, 70));
				vExibirMenuPrincipalBotaoFecharConta = Integer.parseInt(vStr.substring(70, 71));
				vExibirMenuPrincipalBotaoConferirPedido = Integer.parseInt(vStr.substring(71, 72));
				vExibirMenuPrincipalBotaoStatusMesas = Integer.parseInt(vStr.substring(72, 73));
				vExibirMenuPrincipalBotaoConsultarPrecos = Integer.parseInt(vStr.substring(73, 74));
				vUsarDescricaoFicha = Integer.parseInt(vStr.substring(74, 75));
				vModuloCadastroRapido = Integer.parseInt(vStr.substring(75, 76));
				vModuloRecebimento = Integer.parseInt(vStr.substring(76, 77));
				vChecarStatusPedido = Integer.parseInt(vStr.substring(77, 78));
				vFiltrarProdutos = Integer.parseInt(vStr.substring(78, 79));
				vUsarAgrupamento = Integer.parseInt(vStr.substring(79, 80));
				vUsarCameraLeitorCodBarrasProdutos = Integer.parseInt(vStr.substring(80, 81));
				vUsarCameraLeitorCodBarrasIdent = Integer.parseInt(vStr.substring(81, 82));

				// Positions 82–90 hold one digit per quick-registration field option, and position
				// 90 holds the client-password flag. These go into the reply, not into the
				// vPedirSenhaClienteAtId field.
				vCadRapidoCliCampoTelefone = Integer.parseInt(vStr.substring(82, 83));
				vCadRapidoCliCampoDDD = Integer.parseInt(vStr.substring(83, 84));
				vCadRapidoCliCampoDataNasc = Integer.parseInt(vStr.substring(84, 85));
				vCadRapidoCliCampoCPF = Integer.parseInt(vStr.substring(85, 86));
				vCadRapidoCliCampoRG = Integer.parseInt(vStr.substring(86, 87));
				vCadRapidoCliCampoeMail = Integer.parseInt(vStr.substring(87, 88));
				vCadRapidoCliCampoObs = Integer.parseInt(vStr.substring(88, 89));
				vCadRapidoCliCodApenasNumeros = Integer.parseInt(vStr.substring(89, 90));
				vPedirSenhaClienteAtId = Integer.parseInt(vStr.substring(90, 91));
			}
			else {
				// The other dialect uses only the first 26 characters, with the same layout as
				// dialect 1 for the flags and the ranges. Everything else takes the fixed values
				// below.
				vIsMesa = Integer.parseInt(vStr.substring(0, 1));
				vAmbos = Integer.parseInt(vStr.substring(1, 2));
				vNumMesaInicial = Integer.parseInt(vStr.substring(2, 8));
				vNumMesaFinal = Integer.parseInt(vStr.substring(8, 14));
				vNumFichaInicial = Integer.parseInt(vStr.substring(14, 20));
				vNumFichaFinal = Integer.parseInt(vStr.substring(20, 26));
				
				// Fixed defaults stand in for fields the other dialect's reply does not carry. For
				// example, 5 scale digits, one group column and all five main-menu buttons shown.
				vDigitoVerificadorAtId = 0;
				vOrdemProdutos = 1;
				vOrdemGrupos = 2;
				vDescrCompletaProdutos = 0;
				vCodBarrasBalancaPorPeso = 0;
				vNumDigitosCodProdBalanca = 5;
				vObsDesabilitadaProdComCodigo = 0;
				vNumSegundosParaEnviarPedido = 0;
				vNumSegundosParaResumoPedido = 0;
				vSenhaConfiguracoesEspeciais = "1234";
				vUsarPosicaoMesas = 0;
				vNumColunasGrupos = 1;
				vUsarSubIdentificacao = 0;
				vFormaExibicaoConferencia = 0;
				vExibirMenuPrincipalBotaoLancarPedido = 1;
				vExibirMenuPrincipalBotaoFecharConta = 1;
				vExibirMenuPrincipalBotaoConferirPedido = 1;
				vExibirMenuPrincipalBotaoStatusMesas = 1;
				vExibirMenuPrincipalBotaoConsultarPrecos = 1;
                vUsarDescricaoFicha = 0;
                vModuloCadastroRapido = 0;
                vModuloRecebimento = 0;
                vChecarStatusPedido = 0;
                vFiltrarProdutos = 0;
                vUsarAgrupamento = 0;
				vUsarCameraLeitorCodBarrasProdutos = 0;
				vUsarCameraLeitorCodBarrasIdent = 0;

				vCadRapidoCliCampoTelefone = 1;
				vCadRapidoCliCampoDDD = 1;
				vCadRapidoCliCampoDataNasc = 0;
				vCadRapidoCliCampoCPF = 0;
				vCadRapidoCliCampoRG = 0;
				vCadRapidoCliCampoeMail = 0;
				vCadRapidoCliCampoObs = 0;
				vCadRapidoCliCodApenasNumeros = 1;
				vPedirSenhaClienteAtId = 0;
			}
			  
			// The extra keys mix leading upper and lower case. The receiving screen must use
			// exactly these spellings.
			intent.putExtra("IsMesa", vIsMesa);
			intent.putExtra("Ambos", vAmbos);
			intent.putExtra("NumMesaInicial", vNumMesaInicial);
			intent.putExtra("NumMesaFinal", vNumMesaFinal);
			intent.putExtra("NumFichaInicial", vNumFichaInicial);
			intent.putExtra("NumFichaFinal", vNumFichaFinal);
			intent.putExtra("DigitoVerificadorAtId", vDigitoVerificadorAtId);
			intent.putExtra("ordemProdutos", vOrdemProdutos);
			intent.putExtra("ordemGrupos", vOrdemGrupos);
			intent.putExtra("descrCompletaProdutos", vDescrCompletaProdutos);
			intent.putExtra("codBarrasBalancaPorPeso", vCodBarrasBalancaPorPeso);
			intent.putExtra("numDigitosCodProdBalanca", vNumDigitosCodProdBalanca);
			intent.putExtra("obsDesabilitadaProdComCodigo", vObsDesabilitadaProdComCodigo);
			intent.putExtra("numSegundosParaEnviarPedido", vNumSegundosParaEnviarPedido);
			intent.putExtra("numSegundosParaResumoPedido", vNumSegundosParaResumoPedido);
			intent.putExtra("senhaConfiguracoesEspeciais", vSenhaConfiguracoesEspeciais);
			intent.putExtra("usarPosicaoMesas", vUsarPosicaoMesas);
			intent.putExtra("numColunasGrupos", vNumColunasGrupos);
			intent.putExtra("usarSubIdentificacao", vUsarSubIdentificacao);

			intent.putExtra("formaExibicaoConferencia", vFormaExibicaoConferencia);
			intent.putExtra("exibirMenuPrincipalBotaoLancarPedido", vExibirMenuPrincipalBotaoLancarPedido);
			intent.putExtra("exibirMenuPrincipalBotaoFecharConta", vExibirMenuPrincipalBotaoFecharConta);
			intent.putExtra("exibirMenuPrincipalBotaoConferirPedido", vExibirMenuPrincipalBotaoConferirPedido);
			intent.putExtra("exibirMenuPrincipalBotaoStatusMesas", vExibirMenuPrincipalBotaoStatusMesas);
			intent.putExtra("exibirMenuPrincipalBotaoConsultarPrecos", vExibirMenuPrincipalBotaoConsultarPrecos);
			intent.putExtra("usarDescricaoFicha", vUsarDescricaoFicha);
			intent.putExtra("moduloCadastroRapido", vModuloCadastroRapido);
			intent.putExtra("moduloRecebimento", vModuloRecebimento);
			intent.putExtra("checarStatusPedido", vChecarStatusPedido);
			intent.putExtra("filtrarProdutos", vFiltrarProdutos);
			intent.putExtra("usarAgrupamento", vUsarAgrupamento);
			intent.putExtra("usarCameraLeitorCodBarrasProdutos", vUsarCameraLeitorCodBarrasProdutos);
			intent.putExtra("usarCameraLeitorCodBarrasIdent", vUsarCameraLeitorCodBarrasIdent);
			
			intent.putExtra("cadRapidoCliCampoTelefone", vCadRapidoCliCampoTelefone);
			intent.putExtra("cadRapidoCliCampoDDD", vCadRapidoCliCampoDDD);
			intent.putExtra("cadRapidoCliCampoDataNasc", vCadRapidoCliCampoDataNasc);
			intent.putExtra("cadRapidoCliCampoCPF", vCadRapidoCliCampoCPF);
			intent.putExtra("cadRapidoCliCampoRG", vCadRapidoCliCampoRG);
			intent.putExtra("cadRapidoCliCampoeMail", vCadRapidoCliCampoeMail);
			intent.putExtra("cadRapidoCliCampoObs", vCadRapidoCliCampoObs);
			intent.putExtra("cadRapidoCliCodApenasNumeros", vCadRapidoCliCodApenasNumeros);
			intent.putExtra("pedirSenhaClienteAtId", vPedirSenhaClienteAtId);

			// 22 → finaliza a conexão
			vTextViewMensagem.setText("Pedindo para servidor retornar configurações gerais...");
			// 22 is sent only after parsing succeeds, so a parse failure skips it and the socket
			// is closed through FecharSocketAposErro instead.
			vOutStream.writeBytes("22" + "\r\n");
			vOutStream.flush();
			
			vTextViewMensagem.setText("Aguardando servidor retornar configurações gerais...");
			// The reply to 22 is read and discarded. The read makes the handler wait for the
			// server before closing its side.
			vInStream.readLine();

			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			// Success is set only after the socket closes, so any failure in the close sequence
			// reports an error even though the settings were parsed.
			vSucesso = true;
		} catch (Exception e) {
			// The exception text appears in the message view only briefly, because the screen
			// finishes a few lines later.
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intent.putExtra("sucesso", vSucesso);
		
		if (vSucesso)
			vStr = "Sucesso na atualização das configurações gerais";
		else
			vStr = "Erro na atualização das configurações gerais";
		
		intent.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    setResult(Activity.RESULT_FIRST_USER, intent);

	    // The result still carries the settings extras put before a failure, but "sucesso" false
	    // tells the caller to ignore them.
	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }
    
	/**
	 * Rebuilds the local product table from the server, one record per line. It requests the first
	 * record with 71 (dialect 1) or 01, then after each inserted row asks for the next with 72 or
	 * 02. The loop ends when readLine returns null. The old rows are deleted inside the same
	 * transaction, so they return if anything fails before commit.
	 */
	private void DoAtualizarProdutos() {
    	String vStr;
		boolean vSucesso = false;
		int cont = 0;

	    boolean vFirstRecord = true;
	    SQLiteDatabase myDB = null;

		Intent intent = new Intent();

    	try {
			// Opens the app's private database file, creating it if absent. The Produtos table
			// itself must already exist for the delete and inserts to work.
			myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
	
			ContentValues valores;

	    	// Everything from the delete to the last insert runs in this one transaction.
	    	// endTransaction without setTransactionSuccessful rolls it all back.
	    	myDB.beginTransaction();

	    	int vProdutoId = 0;
		    // One ContentValues is reused for every row and cleared before each fill.
		    valores = new ContentValues();
			
			vTextViewMensagem.setText("Pedindo para servidor retornar tabela de produtos...");
			if (vSoftwareAutomacao == 1)
				vOutStream.writeBytes("71" + "\r\n");   // pedindo os registros da tabela de produtosId (Sagres)
			else
				vOutStream.writeBytes("01" + "\r\n");   // pedindo os registros da tabela de produtos
			vOutStream.flush();

			vTextViewMensagem.setText("Aguardando servidor retornar registro de produto...");
			vStr = vInStream.readLine();
			
			// The server marks the end of the data by closing the stream, which makes readLine
			// return null. There is no separate end-of-table record.
			while (vStr != null) {
				// The table is emptied only when a first record arrives, so an empty reply leaves
				// the existing products untouched.
				if (vFirstRecord) {
					vFirstRecord = false;
		    		myDB.execSQL("Delete from Produtos");
				}

				valores.clear();
				// Dialect 1 lines need at least 90 characters. The price is assembled as text from
				// an integer part and a two-digit cents part: "000012" and "50" give "000012.50",
				// and the promotional price uses positions 72–80 the same way.
				if (vSoftwareAutomacao == 1) {
					valores.put("codigo", vStr.substring(0, 14).trim());
					valores.put("produtoid", Integer.parseInt(vStr.substring(14, 24)));
					valores.put("descricao", vStr.substring(24, 64).trim());
					valores.put("preco", vStr.substring(64, 70).trim() + "." + vStr.substring(70, 72).trim());
					valores.put("precoPromocional", vStr.substring(72, 78).trim() + "." + vStr.substring(78, 80).trim());
					valores.put("grupoid", Integer.parseInt(vStr.substring(80, 85)));
					valores.put("sequencial", Integer.parseInt(vStr.substring(85, 90)));
				}
				else {
					// The other dialect carries no product id or price. Ids are numbered 1, 2, 3…
					// in arrival order, prices are the fixed text "00000000" and sequencial is
					// 99999. Positions 37–45 are skipped, and grupoid comes from positions 45–50.
					valores.put("codigo", vStr.substring(0, 13).trim());
					vProdutoId = vProdutoId + 1;
					valores.put("produtoid", vProdutoId);  // produtoid sequencial gerado localmente
					valores.put("descricao", vStr.substring(13, 37).trim());
					valores.put("preco", "00000000");
					valores.put("precoPromocional", "00000000");
					valores.put("grupoid", Integer.parseInt(vStr.substring(45, 50)));
					valores.put("sequencial", 99999);
				}

				// SQLiteDatabase.insert returns -1 rather than throwing when a row is rejected, so
				// a rejected row still counts in cont.
				myDB.insert("Produtos", null, valores);

	            cont++;
	   			
	   			// 72 → envia o próximo registro
				if (vSoftwareAutomacao == 1)
					vOutStream.writeBytes("72" + "\r\n");
	   			else
	   				vOutStream.writeBytes("02" + "\r\n");
	   			vOutStream.flush();

				vStr = vInStream.readLine();
			}

		    // Commits only while a transaction is open. setTransactionSuccessful must come before
		    // endTransaction for the rows to persist.
		    if (myDB.inTransaction() == true) {
				myDB.setTransactionSuccessful();
				myDB.endTransaction();
				vSucesso = true;
		    }
			
			myDB.close();

			// 03 is sent after the data has been committed and the database closed, so a failure
			// from here on reports an error although the table is already replaced.
			vOutStream.writeBytes("03" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			// Ending the transaction without marking it successful rolls back both the delete and
			// the inserts, restoring the previous product rows.
			if (myDB.inTransaction() == true) {
		    	myDB.endTransaction();
		    }
			myDB.close();
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intent.putExtra("sucesso", vSucesso);
		
		// cont is the number of records processed before the outcome. A failure while handling the
		// 6th line reports "sequencia:5".
		if (vSucesso)
			vStr = "Sucesso na atualização da tabela: " + cont + " produtos inseridos.";
		else
			vStr = "Erro na atualização da tabela de produtos (sequencia:" + cont + ")";
		
		intent.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    // Offset 1 matches function 2.
	    setResult(Activity.RESULT_FIRST_USER + 1, intent);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }
    
	/**
	 * Same record loop as the products handler, but the commands are identical in both dialects:
	 * 04 asks for the first record, 05 for each next one, and 03 ends the mode.
	 */
	private void DoAtualizarAtendentes() {
    	String vStr;
		boolean vSucesso = false;
		int cont = 0;

	    boolean vFirstRecord = true;
	    SQLiteDatabase myDB = null;

		Intent intent = new Intent();

    	try {
			myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
	
			ContentValues valores;

	    	myDB.beginTransaction();

		    valores = new ContentValues();
			
			vTextViewMensagem.setText("Pedindo para servidor retornar tabela de atendentes...");
			vOutStream.writeBytes("04" + "\r\n");
			vOutStream.flush();

			vTextViewMensagem.setText("Aguardando servidor retornar registro de atendentes...");
			vStr = vInStream.readLine();
			
			while (vStr != null) {
				if (vFirstRecord) {
					vFirstRecord = false;
		    		// Old attendants are deleted only once a first record arrives, inside the open
		    		// transaction, so a failure or an empty reply keeps them.
		    		myDB.execSQL("Delete from Atendentes");
				}

				valores.clear();
				// A code of "007" is stored as the integer 7. A non-digit code throws, and the
				// catch rolls the table back.
				valores.put("codigo", Integer.parseInt(vStr.substring(0, 3)));
				valores.put("nome", vStr.substring(3, 23).trim());
				valores.put("senha", vStr.substring(23, 31).trim());

				myDB.insert("Atendentes", null, valores);

	            cont++;
	   			
	   			// 05 → pede para o servidor enviar o próximo registro
	   			vOutStream.writeBytes("05" + "\r\n");
	   			vOutStream.flush();
	   			vTextViewMensagem.setText("Aguardando servidor retornar registro de atendente...");
				vStr = vInStream.readLine();
			}

		    if (myDB.inTransaction() == true) {
				myDB.setTransactionSuccessful();
				myDB.endTransaction();
				vSucesso = true;
		    }
			
			myDB.close();

			// 03 → encerra este modo
			vOutStream.writeBytes("03" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			if (myDB.inTransaction() == true) {
		    	myDB.endTransaction();
		    }
			myDB.close();
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intent.putExtra("sucesso", vSucesso);
		
		if (vSucesso)
			vStr = "Sucesso na atualização da tabela: " + cont + " atendentes inseridos.";
		else
			vStr = "Erro na atualização da tabela de atendentes (sequencia:" + cont + ")";
		
		intent.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    // Offset 2 matches function 3.
	    setResult(Activity.RESULT_FIRST_USER + 2, intent);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }

	/**
	 * Group table refresh with dialect-specific codes: 73 and 74 in dialect 1, 06 and 07
	 * otherwise, with 03 closing the mode. Failure handling and rollback follow the products
	 * handler.
	 */
	private void DoAtualizarGrupos() {
    	String vStr;
		boolean vSucesso = false;
		int cont = 0;

	    boolean vFirstRecord = true;
	    SQLiteDatabase myDB = null;

		Intent intent = new Intent();

    	try {
			myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
	
			ContentValues valores;

	    	myDB.beginTransaction();

		    valores = new ContentValues();
			
			vTextViewMensagem.setText("Pedindo para servidor retornar tabela de grupos...");
			if (vSoftwareAutomacao == 1)
				vOutStream.writeBytes("73" + "\r\n");
			else
				vOutStream.writeBytes("06" + "\r\n");
			vOutStream.flush();

			vTextViewMensagem.setText("Aguardando servidor retornar registro de grupos...");
			vStr = vInStream.readLine();
			
			while (vStr != null) {
				if (vFirstRecord) {
					vFirstRecord = false;
		    		myDB.execSQL("Delete from Grupos");
				}

				valores.clear();
				// Both dialects share the 5-digit code at 0–5 and the 25-character description at
				// 5–30. Only dialect 1 sends a 5-digit sequencial at 30–35; the other gets 99999.
				if (vSoftwareAutomacao == 1) {
					valores.put("codigo", Integer.parseInt(vStr.substring(0, 5)));
					valores.put("descricao", vStr.substring(5, 30).trim());
					valores.put("sequencial", Integer.parseInt(vStr.substring(30, 35)));
				}
				else {
					valores.put("codigo", Integer.parseInt(vStr.substring(0, 5)));
					valores.put("descricao", vStr.substring(5, 30).trim());
					valores.put("sequencial", 99999);
				}
				
				myDB.insert("Grupos", null, valores);

	            cont++;
	   			
	   			// 74/07 → pede para o servidor enviar o próximo registro
				if (vSoftwareAutomacao == 1)
					vOutStream.writeBytes("74" + "\r\n");
	   			else
	   				vOutStream.writeBytes("07" + "\r\n");
	   			vOutStream.flush();
	   			
	   			vTextViewMensagem.setText("Aguardando servidor retornar registro de grupo...");
				vStr = vInStream.readLine();
			}

		    if (myDB.inTransaction() == true) {
				myDB.setTransactionSuccessful();
				myDB.endTransaction();
				vSucesso = true;
		    }
			
			myDB.close();

			// 03 → encerra este modo
			vOutStream.writeBytes("03" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			if (myDB.inTransaction() == true) {
		    	myDB.endTransaction();
		    }
			myDB.close();
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intent.putExtra("sucesso", vSucesso);
		
		if (vSucesso)
			vStr = "Sucesso na atualização da tabela: " + cont + " grupos inseridos.";
		else
			vStr = "Erro na atualização da tabela de grupos (sequencia:" + cont + ")";
		
		intent.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    // Offset 3 matches function 4.
	    setResult(Activity.RESULT_FIRST_USER + 3, intent);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }

	/**
	 * Observation table refresh: 08 for the first record, 09 for each next one and 03 to end. Each
	 * line needs a 3-digit code and a 30-character description, so at least 33 characters.
	 */
	private void DoAtualizarObservacoes() {
    	String vStr;
		boolean vSucesso = false;
		int cont = 0;

	    boolean vFirstRecord = true;
	    SQLiteDatabase myDB = null;

		Intent intent = new Intent();

    	try {
			myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
	
			ContentValues valores;

	    	myDB.beginTransaction();

		    valores = new ContentValues();
			
			vTextViewMensagem.setText("Pedindo para servidor retornar tabela de observações...");
			vOutStream.writeBytes("08" + "\r\n");
			vOutStream.flush();

			vTextViewMensagem.setText("Aguardando servidor retornar registro de observações...");
			vStr = vInStream.readLine();
			
			while (vStr != null) {
				if (vFirstRecord) {
					vFirstRecord = false;
		    		// The delete waits for a first record, as in the other table handlers, so an
		    		// empty reply keeps the old observations.
		    		myDB.execSQL("Delete from Observacoes");
				}
				valores.clear();
				valores.put("codigo", Integer.parseInt(vStr.substring(0, 3)));
				valores.put("descricao", vStr.substring(3, 33).trim());

				myDB.insert("Observacoes", null, valores);

	            cont++;
	   			
	   			// 09 → pede para o servidor enviar o próximo registro
	   			vOutStream.writeBytes("09" + "\r\n");
	   			vOutStream.flush();
	   			vTextViewMensagem.setText("Aguardando servidor retornar registro de observação...");
				vStr = vInStream.readLine();
			}

		    if (myDB.inTransaction() == true) {
				myDB.setTransactionSuccessful();
				myDB.endTransaction();
				vSucesso = true;
		    }
			
			myDB.close();

			// 03 → encerra este modo
			vOutStream.writeBytes("03" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			if (myDB.inTransaction() == true) {
		    	myDB.endTransaction();
		    }
			myDB.close();
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intent.putExtra("sucesso", vSucesso);
		
		if (vSucesso)
			vStr = "Sucesso na atualização da tabela: " + cont + " observações inseridos.";
		else
			vStr = "Erro na atualização da tabela de observações (sequencia:" + cont + ")";
		
		intent.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    // Offset 4 matches function 5.
	    setResult(Activity.RESULT_FIRST_USER + 4, intent);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }

	/**
	 * Refreshes the table that links groups to observations: 14 for the first record, 15 for each
	 * next one, 03 to end. Each line carries a 5-digit group id and a 3-digit observation id, for
	 * 8 characters in all.
	 */
	private void DoAtualizarObsGrupos() {
    	String vStr;
		boolean vSucesso = false;
		int cont = 0;

	    boolean vFirstRecord = true;
	    SQLiteDatabase myDB = null;

		Intent intent = new Intent();

    	try {
			myDB = openOrCreateDatabase("DBSagresAndroid", MODE_PRIVATE, null);
	
			ContentValues valores;

	    	myDB.beginTransaction();

		    valores = new ContentValues();
			
			vTextViewMensagem.setText("Pedindo para servidor retornar tabela de obs.grupos...");
			vOutStream.writeBytes("14" + "\r\n");
			vOutStream.flush();

			vTextViewMensagem.setText("Aguardando servidor retornar registro de obs.grupos...");
			vStr = vInStream.readLine();
			
			while (vStr != null) {
				if (vFirstRecord) {
					vFirstRecord = false;
		    		myDB.execSQL("Delete from ObsGrupo");
				}

				valores.clear();
				// "00012045" stores grupoId 12 and observacaoId 45. A short or non-digit line
				// throws, and the link table is rolled back.
				valores.put("grupoId", Integer.parseInt(vStr.substring(0, 5)));
				valores.put("observacaoId", Integer.parseInt(vStr.substring(5, 8)));

				myDB.insert("ObsGrupo", null, valores);

	            cont++;
	   			
	   			// 15 → pede para o servidor enviar o próximo registro
	   			vOutStream.writeBytes("15" + "\r\n");
	   			vOutStream.flush();
	   			vTextViewMensagem.setText("Aguardando servidor retornar registro de obs.grupos...");
				vStr = vInStream.readLine();
			}

		    if (myDB.inTransaction() == true) {
				myDB.setTransactionSuccessful();
				myDB.endTransaction();
				vSucesso = true;
		    }
			
			myDB.close();

			// 03 → encerra este modo
			vOutStream.writeBytes("03" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			if (myDB.inTransaction() == true) {
		    	myDB.endTransaction();
		    }
			myDB.close();
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intent.putExtra("sucesso", vSucesso);
		
		if (vSucesso)
			vStr = "Sucesso na atualização da tabela: " + cont + " obs.grupos inseridos.";
		else
			vStr = "Erro na atualização da tabela de obs.grupos (sequencia:" + cont + ")";
		
		intent.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    // Offset 5 matches function 6.
	    setResult(Activity.RESULT_FIRST_USER + 5, intent);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }

	/**
	 * Sends one order in three steps: a header line with code 11, one line per item with a
	 * per-item "OK" reply, then 13 to close the order, whose reply code 01 means success. Every
	 * branch sends 99 before closing, except a null header reply or an exception. Error texts come
	 * from numeric reply codes whose meaning differs between dialects in the header step. The
	 * reply intent is named intentEnviar so the order data in the intent field stays reachable.
	 */
	private void DoEnviarPedido() {
    	String vStr;
		String vStrErro = "";
		boolean vSucesso = false;
		
		int vNumMesa;
		int vAtendenteId;
		int vEntregarEm;
		int vProdutoId;
		String vCodigoProduto;
		String vStrQtd;
		double vQtd;
		int vObs1Id;
		int vObs2Id;
		int vObs3Id;
		int vObs4Id;
		int vObs5Id;
		String vDescrObs1;
		String vDescrObs2;
		String vDescrObs3;
		String vDescrObs4;
		String vDescrObs5;
		int vPosicao;
		String vStrRetorno;

		Intent intentEnviar = new Intent();

    	try {
			vNumMesa = intent.getIntExtra("numMesa", 0);
			vAtendenteId = intent.getIntExtra("atendenteId", 0);
			vEntregarEm = intent.getIntExtra("entregarEm", 0);
			String vSubIdentificacao = intent.getStringExtra("subIdentificacao");
			String vSenha = intent.getStringExtra("senha");
			// The item count decides how many numbered item groups are read from the launch intent
			// below.
			int vNumProdutosInseridos = intent.getIntExtra("numProdutosInseridos", 0);
			
			vTextViewMensagem.setText("Enviando pedido...");

			// Table 12, attendant 3, delivery 0 and sub-identification "A" give "11000012000003" +
			// "0000" + "A" padded to 20 characters. With the password flag, a 20-character
			// password follows. Java formats a null string as "null", so a missing extra is sent
			// as that text.
			if (vPedirSenhaClienteAtId == 1)
				vStr = "11" + String.format("%06d%06d%04d%-20s%-20s", vNumMesa, vAtendenteId, vEntregarEm, vSubIdentificacao, vSenha);
			else
				vStr = "11" + String.format("%06d%06d%04d%-20s", vNumMesa, vAtendenteId, vEntregarEm, vSubIdentificacao);
			
			vStr = vStr + "\r\n";

			vOutStream.writeBytes(vStr);
			vOutStream.flush();
			
			vTextViewMensagem.setText("Aguardando resposta do servidor...");
			vStr = vInStream.readLine();
			
			// A null reply means the server closed without answering. That case sends no 99.
			if (vStr != null) {
				// Only the first two characters are compared with "OK", ignoring case. A reply of
				// one character throws here and its exception text becomes the error.
				vStrRetorno = vStr.substring(0, 2);
			    
			    if (vStrRetorno.equalsIgnoreCase("OK")) {
		    		vTextViewMensagem.setText("Enviando itens do pedido...");

		    		boolean vErro = false;

		    		// Stops at the first item the server does not acknowledge, so later items are
		    		// never sent.
		    		for (int cont = 0; (cont < vNumProdutosInseridos) && (! vErro); cont++) {
		    			vProdutoId = intent.getIntExtra("produtoId" + String.valueOf(cont+1), 0);
		    			vCodigoProduto = intent.getStringExtra("codigo" + String.valueOf(cont+1));
		    			vQtd = intent.getDoubleExtra("qtd" + String.valueOf(cont+1), 0.0);
		    			// Whole quantities go as six zero-padded digits: 2.0 gives "000002".
		    			// Fractional ones use three decimals in a width of at least six: 1.5 gives
		    			// "01.500" and 123.5 gives "123.500". The comma replace handles locales
		    			// whose default decimal separator is a comma.
		    			if (vQtd == (int)vQtd)
		    		    	vStrQtd = String.format("%06d", (int)vQtd);
		    			else
		    				vStrQtd = String.format("%06.3f", vQtd).replace(',', '.');
   					  
		    			vObs1Id = intent.getIntExtra("obs1Id" + String.valueOf(cont+1), 0);
		    			vObs2Id = intent.getIntExtra("obs2Id" + String.valueOf(cont+1), 0);
		    			vObs3Id = intent.getIntExtra("obs3Id" + String.valueOf(cont+1), 0);
		    			vObs4Id = intent.getIntExtra("obs4Id" + String.valueOf(cont+1), 0);
		    			vObs5Id = intent.getIntExtra("obs5Id" + String.valueOf(cont+1), 0);
					  
		    			vDescrObs1 = intent.getStringExtra("descrObs1" + String.valueOf(cont+1));
		    			vDescrObs2 = intent.getStringExtra("descrObs2" + String.valueOf(cont+1));
		    			vDescrObs3 = intent.getStringExtra("descrObs3" + String.valueOf(cont+1));
		    			vDescrObs4 = intent.getStringExtra("descrObs4" + String.valueOf(cont+1));
		    			vDescrObs5 = intent.getStringExtra("descrObs5" + String.valueOf(cont+1));
					     
		    			vPosicao = intent.getIntExtra("posicao" + String.valueOf(cont+1), 0);
		    			
		    			// A null description extra throws here and ends the whole send through the
		    			// outer catch.
		    			if (vDescrObs1.equalsIgnoreCase("") &&
		    			    vDescrObs2.equalsIgnoreCase("") &&
		    			    vDescrObs3.equalsIgnoreCase("") &&
		    			    vDescrObs4.equalsIgnoreCase("") &&
		    			    vDescrObs5.equalsIgnoreCase("")) {
		    				// In dialect 1, items without descriptions use code 63 and carry
		    				// numeric observation ids. The code is padded to 14 characters and the
		    				// product id to 10 digits, followed by the quantity, then five 6-digit
		    				// ids and a 6-digit position.
		    				if (vSoftwareAutomacao == 1)
								vStr = "63" + String.format("%-14s%010d", vCodigoProduto, vProdutoId) + vStrQtd + String.format("%06d%06d%06d%06d%06d%06d", vObs1Id, vObs2Id, vObs3Id, vObs4Id, vObs5Id, vPosicao) + "\r\n";
		    				else
		    					vStr = "12" + String.format("%-13s", vCodigoProduto) + vStrQtd + String.format("%06d%06d%06d%06d%06d", vObs1Id, vObs2Id, vObs3Id, vObs4Id, vObs5Id) + "\r\n";
		    			}
		    			else {
		    				// In dialect 1, any non-empty description switches to code 64, which
		    				// sends the five descriptions as 40-character blocks instead of ids.
		    				// The other dialect always sends code 12 with a 13-character code and
		    				// the five ids, and no position.
		    				if (vSoftwareAutomacao == 1)
								vStr = "64" + String.format("%-14s%010d", vCodigoProduto, vProdutoId) + vStrQtd + String.format("%-40s%-40s%-40s%-40s%-40s%06d", vDescrObs1, vDescrObs2, vDescrObs3, vDescrObs4, vDescrObs5, vPosicao) + "\r\n";
		    				else
		    					vStr = "12" + String.format("%-13s", vCodigoProduto) + vStrQtd + String.format("%06d%06d%06d%06d%06d", vObs1Id, vObs2Id, vObs3Id, vObs4Id, vObs5Id) + "\r\n";
		    			}

		    		    vOutStream.writeBytes(vStr);
		    		    vOutStream.flush();
		    		    
		    			// Each item reply must equal "OK" as a whole, ignoring case, unlike the
		    			// header check, which looks only at the first two characters.
		    			vStr = vInStream.readLine();
		    		    
		    			if (vStr != null) {
		    				if (! vStr.equalsIgnoreCase("OK"))
		    					vErro = true;
		    			}
		    			else
		    				vErro = true;
		    		} // for 
		    		
		    		// The server is told to end the exchange with 99, and the caller gets a single
		    		// generic error whatever the item reply was.
		    		if (vErro) {
		    			vStrErro = "Erro Interno no Envio do Item do Pedido";
					    vOutStream.writeBytes("99" + "\r\n");
						vOutStream.flush();
		    		}
		    		else {
		    			// 13 asks the server to finish the order. The first two characters of its
		    			// reply carry the final code.
		    			vOutStream.writeBytes("13" + "\r\n");
		    			vOutStream.flush();
					    vStr = vInStream.readLine();
					    
					    if (vStr != null) {
							vStrRetorno = vStr.substring(0, 2);
							
						    if (vStrRetorno.equalsIgnoreCase("01")) {
						       vSucesso = true;
							   vOutStream.writeBytes("99" + "\r\n");
							   vOutStream.flush();
						    }
						    else {
					          try {
					              // A code with no case, such as 07, leaves vStrErro empty, so the
					              // message ends in "()". A non-numeric code lands in the catch
					              // and becomes "Erro Desconhecido".
					              switch (Integer.parseInt(vStrRetorno)) {
					              // Erros Genéricos
					    		  case 2:
					        		vStrErro = "Gasto Máximo Excedido";
					        		break;
					
					    		  case 3:
								    vStrErro = "Conta Inexistente";
					        		break;
					
					    		  case 4:
								    vStrErro = "Cliente Inexistente";
					        		break;
					
					    		  case 5:
								    vStrErro = "Mesa em Estado de Recebimento";
					        		break;
					
					    		  case 6:
								    vStrErro = "Conta Bloqueada";
					        		break;
					
					    		  case 10:
							        vStrErro = "Senha do cliente incorreta";
							        break;

					    		  case 11:
							        vStrErro = "Aplicativo não enviou a senha de cliente";
							        break;

					    		  case 12:
							        vStrErro = "Pedido não possui um cliente identificado";
							        break;
					          }
					
					       } //try
					       catch (Exception e) {
					          vStrErro = "Erro Desconhecido";
					       }
						    
						   vOutStream.writeBytes("99" + "\r\n");
						   vOutStream.flush();
						}
					    }
					    else {
						   // A missing reply to 13 counts as failure in dialect 1 but as success
						   // in the other dialect.
						   if (vSoftwareAutomacao == 1) {
								vStrErro = "Não foi possível se conectar ao servidor.";
								vOutStream.writeBytes("99" + "\r\n");
								vOutStream.flush();
						   }
						   else {
						       vSucesso = true;
							   vOutStream.writeBytes("99" + "\r\n");
							   vOutStream.flush();
						   }
					    }
		    		}
			    }  // "OK"
			    else {
			        try {
			              // Header error codes 3 to 6 mean different things per dialect: code 3 is
			              // "Conta Inexistente" in dialect 1 and "Mesa em Estado de Recebimento"
			              // otherwise. Codes 5 and 6 both map to "Pedido Bloqueado" outside
			              // dialect 1.
			              switch (Integer.parseInt(vStrRetorno)) {
			              // Erros Genéricos
			    		  case 2:
			        		vStrErro = "Gasto Máximo Excedido";
			        		break;
			
			    		  case 3:
			        		if (vSoftwareAutomacao == 1)
						       vStrErro = "Conta Inexistente";
			        		else
			        		   vStrErro = "Mesa em Estado de Recebimento";
			        		break;
			
			    		  case 4:
			        		if (vSoftwareAutomacao == 1)
						       vStrErro = "Cliente Inexistente";
			        		else
		         		       vStrErro = "Pedido Inexistente";
			        		break;
			
			    		  case 5:
			        		if (vSoftwareAutomacao == 1)
						       vStrErro = "Mesa em Estado de Recebimento";
			        		else
		         		       vStrErro = "Pedido Bloqueado";
			        		break;
			
			    		  case 6:
			        		if (vSoftwareAutomacao == 1)
						       vStrErro = "Conta Bloqueada";
			        		else
		         		       vStrErro = "Pedido Bloqueado";
			        		break;
			          }
			       } //try
			       catch (Exception e) {
			          vStrErro = "Erro Desconhecido";
			       }
					    
				   vOutStream.writeBytes("99" + "\r\n");
				   vOutStream.flush();
			    }
			}
		    else {
				vStrErro = "Não foi possível se conectar ao servidor.";
		    }

			// Reached by every path that did not throw, including every failure path.
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
		} catch (Exception e) {
			// The exception message can be null, which then appears as "(null)" in the result
			// text.
			vStrErro = e.getMessage();
			FecharSocketAposErro();
		}
		
		intentEnviar.putExtra("sucesso", vSucesso);

		if (vSucesso)
			vStr = "Pedido enviado com sucesso!";
		else
			vStr = "Erro no envio do pedido! (" + vStrErro + ")";
		
		intentEnviar.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    // Offset 6 matches function 7.
	    setResult(Activity.RESULT_FIRST_USER + 6, intentEnviar);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }

	/**
	 * Closes a table's bill. It sends 31 with the table, attendant, number of people and delivery
	 * value. A reply starting with 00 is followed by 32, whose reply must be null, meaning the
	 * stream ended, for success. Any other two-character code is mapped to an error text before 99
	 * is sent.
	 */
	private void DoFecharConta() {
    	String vStr;
		String vStrErro = "";
		boolean vSucesso = false;
		String vStrRetorno;

		Intent intentFechar = new Intent();

    	try {
			int vNumMesa = intent.getIntExtra("numMesa", 0);
			int vAtendenteId = intent.getIntExtra("atendenteId", 0);
			int vEntregarEm = intent.getIntExtra("entregarEm", 0);
			// With no count supplied, one person is assumed.
			int vNumPessoas = intent.getIntExtra("numPessoas", 1);  // padrão é 1 pessoa
			
			vTextViewMensagem.setText("Fechando conta...");
			
			// The fields go in the order table, attendant, people, delivery, unlike the extras
			// above. Table 7, attendant 2, 3 people and delivery 0 give "31000007000002030000". A
			// people count above 99 widens its field and shifts the delivery field.
			vStr = "31" + String.format("%06d%06d%02d%04d", vNumMesa, vAtendenteId, vNumPessoas, vEntregarEm);
			
			vStr = vStr + "\r\n";

			vOutStream.writeBytes(vStr);
			vOutStream.flush();
			
			vTextViewMensagem.setText("Aguardando resposta do servidor...");
			vStr = vInStream.readLine();
			
			if (vStr != null) {
			    vStrRetorno = vStr.substring(0, 2);
			    
			    // Only the exact text "00", ignoring case, in the first two characters continues
			    // the closing sequence.
			    if (vStrRetorno.equalsIgnoreCase("00")) {
					vOutStream.writeBytes("32" + "\r\n");
					vOutStream.flush();
					vStr = vInStream.readLine();
					
					// Success needs the stream to end after 32. If the server sends any line
					// instead, success stays false with an empty error text and no 99 is sent.
					if (vStr == null) {
						vSucesso = true;
						vOutStream.writeBytes("99" + "\r\n");
						vOutStream.flush();
					}
			    }
			    else {
			       try {
			              // Codes 1 to 4 have specific texts, 5 to 9 share one text, and any other
			              // number falls to the default. A non-numeric code throws and is caught
			              // as "Erro Desconhecido".
			              switch (Integer.parseInt(vStrRetorno)) {
			              case 1:
			        		vStrErro = "Pedido não se encontra aberto";
			        		break;
			
			    		  case 2:
			        		vStrErro = "Pedido encontra-se em estado de recebimento";
			        		break;
			
			    		  case 3:
				 	        vStrErro = "Pedido não possui produto obrigatório";
				  	        break;

			    		  case 4:
			        		vStrErro = "Pedido possui menos produtos obrigatórios do que nº de pessoas";
			        		break;

			    		  case 5:
			        		vStrErro = "Erro reservado para futuras implementações";
			        		break;

			    		  case 6:
			        		vStrErro = "Erro reservado para futuras implementações";
			        		break;

			    		  case 7:
			        		vStrErro = "Erro reservado para futuras implementações";
			        		break;

			    		  case 8:
			        		vStrErro = "Erro reservado para futuras implementações";
			        		break;

			    		  case 9:
			        		vStrErro = "Erro reservado para futuras implementações";
			        		break;

			              default:
			            	 vStrErro = "Erro desconhecido";
          	        	     break;
			          }
			
			       } //try
			       catch (Exception e) {
			          vStrErro = "Erro Desconhecido";
			       }
					    
				   vOutStream.writeBytes("99" + "\r\n");
				   vOutStream.flush();
			    }
			}
		    else {
				vStrErro = "Não foi possível se conectar ao servidor.";
		    }

			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
		} catch (Exception e) {
			vStrErro = e.getMessage();
			FecharSocketAposErro();
		}
		
		intentFechar.putExtra("sucesso", vSucesso);

		if (vSucesso)
			vStr = "Conta fechada com sucesso!";
		else
			vStr = "Erro no fechamento da conta! (" + vStrErro + ")";
		
		intentFechar.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    // Offset 7 matches function 8.
	    setResult(Activity.RESULT_FIRST_USER + 7, intentFechar);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }
    
	/**
	 * Reads an order's items for checking. It sends 41 with the table and attendant, then takes
	 * one item per reply line, asking for the next with 42, until readLine returns null. The count
	 * and subtotal flag are put outside the try, so a failure part way still returns the items
	 * read so far.
	 */
	private void DoConferirPedido() {
    	String vStr;
		String vStrErro = "";
		boolean vSucesso = false;
		int vNumProdutosInseridos = 0;
		double vQtd;
		double vValorUnitario;
		double vSubTotal;
		double vAuxFrac;
		String vDescricao;
		int vNumMesa;
		int vAtendenteId;
		boolean vPossuiSubTotal = false;

    	Intent intentConferir = new Intent();

    	try {
			vNumMesa = intent.getIntExtra("numMesa", 0);
			vAtendenteId = intent.getIntExtra("atendenteId", 0);
			
			vTextViewMensagem.setText("Conferindo pedido...");
			// Table 12 and attendant 3 give "41000012000003".
			vStr = "41" + String.format("%06d%06d", vNumMesa, vAtendenteId);
			vStr = vStr + "\r\n";

			vOutStream.writeBytes(vStr);
			vOutStream.flush();
			
			vTextViewMensagem.setText("Aguardando resposta do servidor...");
			vStr = vInStream.readLine();

			while (vStr != null) {
	    	    // Items are stored from 1 upward, matching the numbered keys used when the order
	    	    // was sent.
	    	    vNumProdutosInseridos = vNumProdutosInseridos + 1;
			    // The description is kept as its 24 raw characters, including any padding.
			    vDescricao = vStr.substring(0, 24);
			    // The quantity is a 6-digit whole part at 24–30 plus thousandths at 31–34, with
			    // position 30 skipped as a separator. "000002" and "500" give 2.5. Every line
			    // therefore needs at least 34 characters.
			    vQtd = Double.parseDouble(vStr.substring(24, 30));
			    vAuxFrac = Double.parseDouble(vStr.substring(31, 34)) / 1000;
			    vQtd = vQtd + vAuxFrac;
			    
			    // Lines longer than 36 characters carry prices: unit price from 34–44 plus cents
			    // at 45–47, and subtotal from 47–57 plus cents at 58–60. "0000000012" and "50"
			    // give 12.5. Shorter lines get zero prices.
			    if (vStr.length() > 36) {
			        vValorUnitario = Double.parseDouble(vStr.substring(34, 44));
			        vAuxFrac = Double.parseDouble(vStr.substring(45, 47)) / 100;
			        vValorUnitario = vValorUnitario + vAuxFrac;
			    
			        vSubTotal = Double.parseDouble(vStr.substring(47, 57));
			        vAuxFrac = Double.parseDouble(vStr.substring(58, 60)) / 100;
			        vSubTotal = vSubTotal + vAuxFrac;
			    }
			    else {
			    	vValorUnitario = 0.00;
			    	vSubTotal = 0.00;
			    }
			    
				intentConferir.putExtra("descricao" + String.valueOf(vNumProdutosInseridos), vDescricao);
				intentConferir.putExtra("qtd" + String.valueOf(vNumProdutosInseridos), vQtd);
				intentConferir.putExtra("valorUnitario" + String.valueOf(vNumProdutosInseridos), vValorUnitario);
				intentConferir.putExtra("subTotal" + String.valueOf(vNumProdutosInseridos), vSubTotal);
				
				// A subtotal of at least one cent on any item marks the whole reply as having
				// prices.
				if (vSubTotal >= 0.01)
				   vPossuiSubTotal = true;
				
				// 42 asks for the next item line. The server ends the list by closing the stream.
				vStr = "42";
				vStr = vStr + "\r\n";
				vOutStream.writeBytes(vStr);
				vOutStream.flush();
				vStr = vInStream.readLine();
			}
			
			// 99 → fechar esta conexão
			vOutStream.writeBytes("99" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			vStrErro = e.getMessage();
			FecharSocketAposErro();
		}
		
		// These extras sit outside the try, so the caller receives the partial count and flag even
		// when "sucesso" is false.
		intentConferir.putExtra("numProdutosInseridos", vNumProdutosInseridos);
		intentConferir.putExtra("possuiSubTotal", vPossuiSubTotal);
		intentConferir.putExtra("sucesso", vSucesso);

		if (vSucesso)
			vStr = "Conta conferida com sucesso!";
		else
			vStr = "Erro na conferência da conta! (" + vStrErro + ")";
		
		intentConferir.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    // Offset 9 matches function 10.
	    setResult(Activity.RESULT_FIRST_USER + 9, intentConferir);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }
    
	/**
	 * Sends 51 and returns the single reply line untouched as the "status" extra, leaving any
	 * decoding to the caller. A missing reply becomes an empty string rather than a failure.
	 */
	private void DoRetornarStatusMesas() {
    	String vStr;
		boolean vSucesso = false;
		
		Intent intent = new Intent();

    	try {
			vTextViewMensagem.setText("Pedindo para servidor retornar status das mesas...");
			vOutStream.writeBytes("51" + "\r\n");
			vOutStream.flush();

			vTextViewMensagem.setText("Aguardando servidor retornar status das mesas...");
			vStr = vInStream.readLine();
			
			if (vStr == null)
				vStr = "";

			// The raw line is passed on without checking its length or format.
			intent.putExtra("status", vStr);

			// 99 → fechar esta conexão
			vOutStream.writeBytes("99" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intent.putExtra("sucesso", vSucesso);
		
		// A toast appears only on failure. On success, the message is simply "Sucesso".
		if (vSucesso)
			vStr = "Sucesso";
		else {
			vStr = "Erro no retorno do status das mesas";
		    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();
		}
		
		intent.putExtra("mensagem", vStr);
		
	    // Offset 10 matches function 11.
	    setResult(Activity.RESULT_FIRST_USER + 10, intent);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }
    
	/**
	 * Asks for one product's price with 52 and returns the reply line unparsed as "preco". A
	 * closed stream yields an empty string and still counts as success.
	 */
	private void DoConsultarPreco() {
    	String vStr;
		boolean vSucesso = false;
		
		Intent intentConsultar = new Intent();
    	
    	try {
			int vProdutoId = intent.getIntExtra("produtoId", 0);

			vTextViewMensagem.setText("Pedindo para servidor retornar consulta de preço...");
			// Product 42 gives "52000042". Ids above 999999 widen the field, because the format
			// pads but does not cut.
			vStr = "52" + String.format("%06d", vProdutoId);
			vStr = vStr + "\r\n";

			vOutStream.writeBytes(vStr);
			vOutStream.flush();
			
			vTextViewMensagem.setText("Aguardando servidor retornar consulta de preço...");
			vStr = vInStream.readLine();

			if (vStr == null)
				vStr = "";

			intentConsultar.putExtra("preco", vStr);

			// 99 → fechar esta conexão
			vOutStream.writeBytes("99" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intentConsultar.putExtra("sucesso", vSucesso);
		
		if (vSucesso)
			vStr = "Sucesso";
		else {
			vStr = "Erro no retorno da consulta de preço";
		    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();
		}
		
		intentConsultar.putExtra("mensagem", vStr);
		
	    // Offset 11 matches function 12.
	    setResult(Activity.RESULT_FIRST_USER + 11, intentConsultar);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }
    
	/**
	 * Asks for the status of a table's order with 53. It splits the reply into a 2-digit return
	 * code, a 1-digit status and up to 40 characters of message text. Each part is read only if
	 * the line is long enough, so an empty reply returns 0, 0 and an empty message with success.
	 */
	private void DoConsultarStatusPedido() {
    	String vStr;
		boolean vSucesso = false;
		long vCodigoRetorno = 0;
		long vStatusPedido = 0;
		String vStrMensagemRetorno = "";
		
		Intent intentConsultar = new Intent();
    	
    	try {
			int vNumMesa = intent.getIntExtra("numMesa", 0);

			vTextViewMensagem.setText("Pedindo para servidor retornar status do pedido...");
			// Table 12 gives "53000012".
			vStr = "53" + String.format("%06d", vNumMesa);
			vStr = vStr + "\r\n";

			vOutStream.writeBytes(vStr);
			vOutStream.flush();
			
			vTextViewMensagem.setText("Aguardando servidor retornar status do pedido...");
			vStr = vInStream.readLine();
			
			if (vStr == null)
				vStr = "";
			
			// A non-digit code or status throws NumberFormatException, which the catch turns into
			// a failure result.
			if (vStr.length() >= 2)
				vCodigoRetorno = Integer.parseInt(vStr.substring(0, 2));
			
			if (vStr.length() >= 3)
				vStatusPedido = Integer.parseInt(vStr.substring(2, 3));
			
			// The message runs from position 3 up to 43 or the end of the line, whichever is
			// smaller, then is trimmed.
			if (vStr.length() >= 4)
				vStrMensagemRetorno = vStr.substring(3, Math.min(vStr.length(), 43)).trim();
			
			// The code and status are sent as long extras, so the receiver must read them with
			// getLongExtra.
			intentConsultar.putExtra("codigoRetorno", vCodigoRetorno);
			intentConsultar.putExtra("statusPedido", vStatusPedido);
			intentConsultar.putExtra("mensagemRetorno", vStrMensagemRetorno);

			// 99 → fechar esta conexão
			vOutStream.writeBytes("99" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intentConsultar.putExtra("sucesso", vSucesso);
		
		if (vSucesso)
			vStr = "Sucesso";
		else {
			vStr = "Erro no retorno da consulta do status do pedido";
		    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();
		}
		
		intentConsultar.putExtra("mensagem", vStr);
		
	    // Offset 12 matches function 13.
	    setResult(Activity.RESULT_FIRST_USER + 12, intentConsultar);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }

	/**
	 * Looks up a client for quick registration with 54 and the client code padded to 20
	 * characters. A reply code of 0 means the rest of the line is a message. Any other code means
	 * the line carries an exists flag and fixed-width client fields.
	 */
	private void DoRetDadosClienteCadRapido() {
    	String vStr;
		boolean vSucesso = false;
		long vCodigoRetorno = 0;
		// Stays "OK" unless a code-0 reply carries text. A null or empty reply gives code 0 with
		// this default message and every client field empty.
		String vStrMensagemRetorno = "OK";
		
		boolean vClienteExiste = false;
		String vNomeCliente = "";
		String vDDD = "";
		String vTelefone = "";
		String vCPF = "";
		String vRG = "";
		String vDataNascimento = "";
		String vEMail = "";
		String vObsCliente = "";
		
		Intent intentConsultar = new Intent();

		try {
			String vCodigoCliente = intent.getStringExtra("codigoCliente");
			
			vTextViewMensagem.setText("Pedindo para servidor retornar dados do cliente...");
			vStr = "54" + String.format("%-20s", vCodigoCliente);
			vStr = vStr + "\r\n";

			vOutStream.writeBytes(vStr);
			vOutStream.flush();
			
			vTextViewMensagem.setText("Aguardando servidor retornar dados do cliente...");
			vStr = vInStream.readLine();

			if (vStr == null)
				vStr = "";
			
			if (vStr.length() >= 2)
				vCodigoRetorno = Integer.parseInt(vStr.substring(0, 2));

			// With code 0, only the text at positions 2–42 is kept. The client fields keep their
			// empty defaults and clienteExiste stays false.
			if (vCodigoRetorno == 0) {
				if (vStr.length() >= 3)
					vStrMensagemRetorno = vStr.substring(2, Math.min(vStr.length(), 42)).trim();
			}
			else {
				// The exists flag is the single character at position 2, and only "1" sets it.
				if (vStr.length() >= 3)
				    if (vStr.substring(2, 3).equalsIgnoreCase("1"))
					    vClienteExiste = true;
				
				// Client fields sit at fixed positions: name 3–53, DDD 53–55, phone 55–69, CPF
				// 69–87, RG 87–105, birth date 105–115, email 115–160 and notes 160–220. Each
				// length check only needs the field's first character, and Math.min lets a shorter
				// last field be read partially.
				if (vStr.length() >= 4)
					vNomeCliente = vStr.substring(3, Math.min(vStr.length(), 53)).trim();

				if (vStr.length() >= 54)
					vDDD = vStr.substring(53, Math.min(vStr.length(), 55)).trim();

				if (vStr.length() >= 56)
					vTelefone = vStr.substring(55, Math.min(vStr.length(), 69)).trim();

				if (vStr.length() >= 70)
					vCPF = vStr.substring(69, Math.min(vStr.length(), 87)).trim();

				if (vStr.length() >= 88)
					vRG = vStr.substring(87, Math.min(vStr.length(), 105)).trim();

				if (vStr.length() >= 106)
					vDataNascimento = vStr.substring(105, Math.min(vStr.length(), 115)).trim();

				if (vStr.length() >= 116)
					vEMail = vStr.substring(115, Math.min(vStr.length(), 160)).trim();

				if (vStr.length() >= 161)
					vObsCliente = vStr.substring(160, Math.min(vStr.length(), 220)).trim();
			}
			
			// The code goes out as a long extra; the client texts are all trimmed strings, empty
			// when absent.
			intentConsultar.putExtra("codigoRetorno", vCodigoRetorno);
			intentConsultar.putExtra("mensagemRetorno", vStrMensagemRetorno);

			intentConsultar.putExtra("clienteExiste", vClienteExiste);
			intentConsultar.putExtra("nomeCliente", vNomeCliente);
			intentConsultar.putExtra("DDD", vDDD);
			intentConsultar.putExtra("telefone", vTelefone);
			intentConsultar.putExtra("cpf", vCPF);
			intentConsultar.putExtra("rg", vRG);
			intentConsultar.putExtra("dataNascimento", vDataNascimento);
			intentConsultar.putExtra("eMail", vEMail);

			intentConsultar.putExtra("obsCliente", vObsCliente);

			// 99 → fechar esta conexão
			vOutStream.writeBytes("99" + "\r\n");
			vOutStream.flush();
			
			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
			vSucesso = true;
		} catch (Exception e) {
			vTextViewMensagem.setText(e.getMessage());
			FecharSocketAposErro();
		}
		
		intentConsultar.putExtra("sucesso", vSucesso);
		
		if (vSucesso)
			vStr = "Sucesso";
		else {
			vStr = "Erro no retorno dos dados do cliente";
		    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();
		}
		
		intentConsultar.putExtra("mensagem", vStr);
		
	    // Offset 13 matches function 14.
	    setResult(Activity.RESULT_FIRST_USER + 13, intentConsultar);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }

	/**
	 * Creates an attendance id with quick client registration in one request line, code 55. A
	 * reply code of 1 means success. Other codes map to error texts, or to the server's own text
	 * from positions 2–62. The return code is sent back even on failure, so the caller can tell
	 * the cases apart.
	 */
	private void DoIncluirAtIdComCadRapido() {
    	String vStr;
		String vStrErro = "";
		boolean vSucesso = false;
		String vStrRetorno;
		int vCodigoRetorno = 0;

		Intent intentEnviar = new Intent();

    	try {
			int vNumMesa = intent.getIntExtra("numMesa", 0);
			int vAtendenteId = intent.getIntExtra("atendenteId", 0);
			int vEntregarEm = intent.getIntExtra("entregarEm", 0);
			String vSubIdentificacao = intent.getStringExtra("subIdentificacao");

			String vCodigoCliente = intent.getStringExtra("codigoCliente");
			String vNomeCliente = intent.getStringExtra("nomeCliente");
			String vDDD = intent.getStringExtra("DDD");
			String vTelefone = intent.getStringExtra("telefone");
			String vCPF = intent.getStringExtra("cpf");
			String vRG = intent.getStringExtra("rg");
			String vDataNascimento = intent.getStringExtra("dataNascimento");
			String vEMail = intent.getStringExtra("eMail");

			String vObsCliente = intent.getStringExtra("obsCliente");

			vTextViewMensagem.setText("Incluindo at.id...");

			// The field widths are 6, 6, 4, then 20, 20, 50, 2, 14, 18, 18, 10, 45 and 60 for the
			// texts. The format pads but never cuts, so a value longer than its width pushes every
			// later field along. A null string is sent as "null".
			vStr = "55" + String.format("%06d%06d%04d%-20s%-20s%-50s%-2s%-14s%-18s%-18s%-10s%-45s%-60s", vNumMesa, vAtendenteId, vEntregarEm, vSubIdentificacao,
					      vCodigoCliente, vNomeCliente, vDDD, vTelefone, vCPF, vRG, vDataNascimento, vEMail, vObsCliente);
			
			vStr = vStr + "\r\n";

			vOutStream.writeBytes(vStr);
			vOutStream.flush();
			
			vTextViewMensagem.setText("Aguardando resposta do servidor...");
			
			vStr = vInStream.readLine();
			
			if (vStr != null) {
				// A reply shorter than two characters, or one whose first two characters are not
				// digits, throws and becomes a failure carrying the exception text.
				vStrRetorno = vStr.substring(0, 2);
			    vCodigoRetorno = Integer.parseInt(vStrRetorno);

				// On success the streams and socket are closed here, and again by the close calls
				// after the if block.
				if (vCodigoRetorno == 1) {
					vOutStream.writeBytes("99" + "\r\n");
					vOutStream.flush();
					
					vOutStream.close();
					vInStream.close();
					vSocket.close();

					vSucesso = true;
				}
				else {
	    	          switch (vCodigoRetorno) {

					  case 2:
						vStrErro = "Gasto Máximo Excedido";
						break;
	
					  case 3:
						vStrErro = "Conta Inexistente";
						break;
	
					  case 4:
						vStrErro = "At.Id. já existe";
						break;
	
					  case 5:
						vStrErro = "Mesa em Estado de Recebimento";
						break;
	
					  case 6:
						vStrErro = "Conta Bloqueada";
						break;
	
					  // Code 9 prefixes the server's explanation with a fixed label. Codes with no
					  // case use that explanation on its own.
					  case 9:
	   					vStrErro = "Dados do cliente incorretos: " + vStr.substring(2, Math.min(vStr.length(), 62)).trim();
	   					break;
	
					  default:
						vStrErro = vStr.substring(2, Math.min(vStr.length(), 62)).trim();
						break;
				      }
	    					    
	    		      vOutStream.writeBytes("99" + "\r\n");
	    			  vOutStream.flush();
				}
			}
		    else {
				vStrErro = "Não foi possível se conectar ao servidor.";
		    }

			vOutStream.close();
			vInStream.close();
			vSocket.close();
			
		} catch (Exception e) {
			vStrErro = e.getMessage();
			FecharSocketAposErro();
		}
		
		intentEnviar.putExtra("sucesso", vSucesso);

		if (vSucesso)
			vStr = "At.Id.incluído com sucesso!";
		else
			vStr = "Erro na inclusão do at.id.! (" + vStrErro + ")";

		// vCodigoRetorno stays 0 when there was no reply or parsing failed before it was set.
		intentEnviar.putExtra("codigoRetorno", vCodigoRetorno);
		intentEnviar.putExtra("mensagem", vStr);
		
	    Toast.makeText(ServerSocket.this, vStr, Toast.LENGTH_SHORT).show();

	    // Offset 14 matches function 15.
	    setResult(Activity.RESULT_FIRST_USER + 14, intentEnviar);

	    vFirstTime = true;  // inicializar para a próxima chamada a ServerSocket
		finish();
    }
}
