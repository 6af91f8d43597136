-- Data of the SCSP library's tables (services, issuers, settings, message types), the roles and
-- the first administrator user (the test certificate's NIF). Run by the Spring context; MERGE keeps it
-- repeatable.

MERGE INTO emisor_certificado (cif, nombre) KEY (cif) VALUES ('Q2826000H', 'Agencia Estatal de Administración Tributaria');
MERGE INTO emisor_certificado (cif, nombre) KEY (cif) VALUES ('Q2827002C', 'Instituto Nacional de la Seguridad Social');
MERGE INTO emisor_certificado (cif, nombre) KEY (cif) VALUES ('Q2827003A', 'Tesorería General de la Seguridad Social');
MERGE INTO emisor_certificado (cif, nombre) KEY (cif) VALUES ('S2816015H', 'Dirección General de la Policía');
MERGE INTO emisor_certificado (cif, nombre) KEY (cif) VALUES ('Q2826004J', 'Instituto Nacional de Estadística');
MERGE INTO emisor_certificado (cif, nombre) KEY (cif) VALUES ('S2833002E', 'Ministerio de Hacienda y Administraciones Públicas');
MERGE INTO emisor_certificado (cif, nombre) KEY (cif) VALUES ('Q2819009H', 'Servicio Público de Empleo Estatal');
MERGE INTO emisor_certificado (cif, nombre) KEY (cif) VALUES ('S2826011E', 'Dirección General del Catastro');
MERGE INTO emisor_certificado (cif, nombre) KEY (cif) VALUES ('S2818001F', 'Ministerio de Educación, Cultura y Deporte');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('AEAT101', 'Estar al corriente de obligaciones tributarias para contratación con el sector público', 'Q2826000H', 'V2', 'local:/AEAT101/sincrona', 'local:/AEAT101/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('AEAT102', 'Estar al corriente de obligaciones tributarias para solicitud de ayudas y subvenciones', 'Q2826000H', 'V2', 'local:/AEAT102/sincrona', 'local:/AEAT102/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('AEAT103', 'Estar al corriente de obligaciones tributarias para tramitación de licencias de transporte', 'Q2826000H', 'V2', 'local:/AEAT103/sincrona', 'local:/AEAT103/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('AEAT104', 'Estar al corriente de obligaciones tributarias genérico', 'Q2826000H', 'V2', 'local:/AEAT104/sincrona', 'local:/AEAT104/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('AEAT103I', 'Impuesto de Actividades Económicas', 'Q2826000H', 'V2', 'local:/AEAT103I/sincrona', 'local:/AEAT103I/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('AEATIR01', 'Nivel de renta (IRPF)', 'Q2826000H', 'V3', 'local:/AEATIR01/sincrona', 'local:/AEATIR01/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SCPWIJ1R', 'Consulta de prestaciones públicas', 'Q2827002C', 'V3', 'local:/SCPWIJ1R/sincrona', 'local:/SCPWIJ1R/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('Q2827003ATGSS001', 'Estar al corriente de pago con la Seguridad Social', 'Q2827003A', 'V3', 'local:/Q2827003ATGSS001/sincrona', 'local:/Q2827003ATGSS001/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('CDISFWS01', 'Consulta de datos de identidad', 'S2816015H', 'V3', 'local:/CDISFWS01/sincrona', 'local:/CDISFWS01/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('VDISFWS01', 'Verificación de datos de identidad', 'S2816015H', 'V3', 'local:/VDISFWS01/sincrona', 'local:/VDISFWS01/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('VDRSFWS02', 'Verificación de datos de residencia', 'Q2826004J', 'V3', 'local:/VDRSFWS02/sincrona', 'local:/VDRSFWS02/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('MAP01WS01', 'Comunicación de cambio de domicilio', 'S2833002E', 'V3', 'local:/MAP01WS01/sincrona', 'local:/MAP01WS01/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SVDSPEESITWS01', 'Consulta de situación actual de desempleo', 'Q2819009H', 'V3', 'local:/SVDSPEESITWS01/sincrona', 'local:/SVDSPEESITWS01/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SVDSPEEIACTWS01', 'Consulta de importes de prestación de desempleo a fecha actual', 'Q2819009H', 'V3', 'local:/SVDSPEEIACTWS01/sincrona', 'local:/SVDSPEEIACTWS01/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SVDSPEEIPERWS01', 'Consulta de importes de prestación de desempleo por periodo', 'Q2819009H', 'V3', 'local:/SVDSPEEIPERWS01/sincrona', 'local:/SVDSPEEIPERWS01/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SVDCDATWS01', 'Consulta de datos catastrales', 'S2826011E', 'V3', 'local:/SVDCDATWS01/sincrona', NULL);
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SVDCTITWS01', 'Consulta de titularidad catastral', 'S2826011E', 'V3', 'local:/SVDCTITWS01/sincrona', NULL);
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SVDCBIWS01', 'Consulta de bienes inmuebles', 'S2826011E', 'V3', 'local:/SVDCBIWS01/sincrona', NULL);
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SVDCDYGWS01', 'Consulta descriptiva y gráfica de inmuebles', 'S2826011E', 'V3', 'local:/SVDCDYGWS01/sincrona', NULL);
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SVDTUWS01', 'Consulta de títulos universitarios', 'S2818001F', 'V3', 'local:/SVDTUWS01/sincrona', 'local:/SVDTUWS01/asincrona');
MERGE INTO servicio (cod_certificado, descripcion, emisor, version_esquema, url_sincrona, url_asincrona) KEY (cod_certificado) VALUES ('SVDTNUWS01', 'Consulta de títulos no universitarios', 'S2818001F', 'V3', 'local:/SVDTNUWS01/sincrona', 'local:/SVDTNUWS01/asincrona');
MERGE INTO parametro_configuracion (nombre, valor) KEY (nombre) VALUES ('nombre.solicitante', 'Ayuntamiento de Ejemplo');
MERGE INTO parametro_configuracion (nombre, valor) KEY (nombre) VALUES ('cif.solicitante', 'P2800000A');
MERGE INTO tipo_mensaje (id, descripcion) KEY (id) VALUES (1, 'Peticion');
MERGE INTO tipo_mensaje (id, descripcion) KEY (id) VALUES (2, 'Confirmacion');
MERGE INTO tipo_mensaje (id, descripcion) KEY (id) VALUES (3, 'Respuesta');
MERGE INTO version (version, version_compatible, fecha_alta) KEY (version) VALUES ('1.0', '1.0', TIMESTAMP '2026-01-01 00:00:00');
MERGE INTO roles (nombre, descripcion) KEY (nombre) VALUES ('administrador', 'Administrador');
MERGE INTO roles (nombre, descripcion) KEY (nombre) VALUES ('USUARIO', 'Usuario');
MERGE INTO usuarios (id_usuario, nombre, apellido1, apellido2, unidad_tramitadora, bloqueado, rol, fecha_alta) KEY (id_usuario) VALUES ('12345678Z', 'ADMINISTRADOR', 'PRUEBA', '', 'Unidad de pruebas', '0', 'administrador', TIMESTAMP '2026-01-01 00:00:00');
