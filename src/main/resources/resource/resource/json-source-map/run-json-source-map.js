// Prints the source map (JSON pointer -> key/value start and end {line, column, pos}) of a JSON file.
// Usage: node run-json-source-map.js FILE ; needs the npm package json-source-map (local or global).
const path = require('path');
let jsonMap;
try {
	jsonMap = require('json-source-map');
} catch (e) {
	const globalRoot = require('child_process').execSync('npm root -g').toString().trim();
	jsonMap = require(path.join(globalRoot, 'json-source-map'));
}
const text = require('fs').readFileSync(process.argv[2], 'utf8');
process.stdout.write(JSON.stringify(jsonMap.parse(text).pointers));
